/*
 * Tests the splash consent screen, login, account activation, password retrieval and sign-out by
 * driving each Activity under Robolectric against the StubServer run by ServerTest. Small
 * extension helpers click a view and idle the looper, type into a field, find a fragment's view by
 * tag, read the next started activity, and read the last value of a named parameter sent to a
 * path. Results that flow between screens are passed by hand: an activity started for result is
 * built from its intent, and its result is fed back to LoginActivity through receiveResult.
 * restart swaps the server's data folder for tests that need the server to refuse a call.
 */
package com.raldeto.ufs.ui.account

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.raldeto.ufs.App
import com.raldeto.ufs.R
import com.raldeto.ufs.ServerTest
import com.raldeto.ufs.SplashActivity
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.db.DataBaseUtil
import com.raldeto.ufs.db.StudyTimeTypeEnum
import com.raldeto.ufs.db.StudyTimeVo
import com.raldeto.ufs.lib.utils.SpUtils
import com.raldeto.ufs.ui.account.activate.ActivateActivity
import com.raldeto.ufs.ui.account.activate.EnterAccountFragment
import com.raldeto.ufs.ui.account.activate.EnterPasswordFragment
import com.raldeto.ufs.ui.account.activate.EnterPhoneFragment
import com.raldeto.ufs.ui.account.login.LoginActivity
import com.raldeto.ufs.ui.account.retrieving.ChooseWayFragment
import com.raldeto.ufs.ui.account.retrieving.RetrievingActivity
import com.raldeto.ufs.ui.account.retrieving.SendCodeFragment
import com.raldeto.ufs.ui.main.MainActivity
import com.raldeto.ufs.ui.user.setting.FileAssetsActivity
import com.raldeto.ufs.ui.user.setting.SettingActivity
import io.reactivex.Completable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/** The start and the account jobs (jobs.md A1-A3, H8 log out), each from its screen against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : ServerTest() {
    /**
     * Builds and fully sets up an activity of the reified type, optionally from an intent that
     * another screen started.
     */
    private inline fun <reified T : Activity> build(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    /**
     * Each click idles the looper afterwards, so toasts, requests and started activities from the
     * tap can be asserted right away. type does not idle.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * Returns the root view of the fragment with the given tag, and throws if that fragment or its
     * view is missing.
     */
    private fun FragmentActivity.page(tag: String?) = supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    private fun View.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * Reads from the application's shadow, so it sees activities started by any screen. It returns
     * null once none are left.
     */
    private fun next(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    /**
     * Takes the newest request to the path, so after repeated calls the assertion checks the last
     * attempt. It throws if no such request was made.
     */
    private fun param(path: String, name: String) = requests(path).last()["params"].asJsonObject[name].asString

    /**
     * Stops the running server and serves again from another data folder, by default the test's
     * own.
     */
    private fun restart(data: Path = this.data) {
        server.stop()
        serve(data)
    }

    @Test
    fun splashAsksForConsentOnceThenOpensLogin() {
        val first = build<SplashActivity>()
        // On a first start the consent panel is visible, and its message holds clickable spans for
        // the agreements.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.privacy_view).visibility)
        val message = first.findViewById<TextView>(R.id.tv_message)
        val links = (message.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        // next() is read right after each span click, so the list of pages keeps the order of the
        // spans.
        val pages = links.map { it.onClick(message); next() }
        // The three links open FileAssetsActivity with Index 0, 1 and 2 in turn.
        assertEquals(listOf(0, 1, 2).map { FileAssetsActivity::class.java.name to it }, pages.map { it.component!!.className to it.getIntExtra("Index", -1) })
        // each page hands its own agreement from the app's assets to the viewer (whose pdfium can't draw it here)
        listOf("UFS用户协议.pdf", "UFS隐私政策.pdf", "个推用户隐私政策.pdf").zip(pages).forEach { (name, page) ->
            val read = File(build<FileAssetsActivity>(page).cacheDir, "$name-pdfview.pdf")
            val asset = File("src/main/assets", name).readBytes()
            // Polls every 50 ms for up to 20 seconds, until the copy is at least as long as the
            // asset. If it never gets there, the byte comparison below fails.
            val until = System.currentTimeMillis() + 20_000
            while (read.length() < asset.size && System.currentTimeMillis() < until) Thread.sleep(50)
            assertTrue(name, asset.contentEquals(read.readBytes()))
        }
        // Declining closes the splash and leaves the consent flag unset, so the next start asks
        // again.
        first.click(R.id.tv_negative)
        assertTrue(first.isFinishing)
        assertFalse(SpUtils.getBoolean("UFS_PRIVACY", false))

        val second = build<SplashActivity>()
        // Accepting stores the flag and opens login at once.
        second.click(R.id.tv_positive)
        assertTrue(SpUtils.getBoolean("UFS_PRIVACY", false))
        assertEquals(LoginActivity::class.java.name, next().component!!.className)
        assertTrue(second.isFinishing)

        // With consent stored, the splash waits on the computation scheduler. Replacing it with a
        // TestScheduler lets the test move time forward two seconds instead of sleeping.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val later = build<SplashActivity>()
        assertEquals(View.GONE, later.findViewById<View>(R.id.privacy_view).visibility)
        clock.advanceTimeBy(2, TimeUnit.SECONDS)
        assertEquals(LoginActivity::class.java.name, next().component!!.className)
        assertTrue(later.isFinishing)
    }

    /** Stores [rows] of study time for sales01 (user 1001), then logs in as sales01 through the login screen. */
    private fun logInWithStudyTime(vararg rows: StudyTimeVo): LoginActivity {
        RxJavaPlugins.setIoSchedulerHandler(null) // Room refuses the main thread: the study-time rows go through io
        // Every row gets userId 1001, and blockingAwait waits for the inserts to finish before the
        // login screen is built, so the upload after login finds them.
        Completable.fromAction { rows.forEach { DataBaseUtil.appDatabase.studyTimeDao().insert(it.apply { userId = 1001 }) } }
            .subscribeOn(Schedulers.io()).blockingAwait()
        val login = build<LoginActivity>()
        login.type(R.id.et_account, "sales01")
        login.type(R.id.et_password, "ufs123")
        login.click(R.id.btn_login)
        return login
    }

    @Test
    fun loginStoresTheSessionUploadsStudyTimeAndOpensMain() {
        // One PDF row and one VIDEO row are stored. The expectations below have the PDF row
        // uploaded and removed, leaving only the video time.
        val login = logInWithStudyTime(StudyTimeVo(StudyTimeTypeEnum.PDF.type, 301, 90), StudyTimeVo(StudyTimeTypeEnum.VIDEO.type, 302, 30))
        val dao = DataBaseUtil.appDatabase.studyTimeDao()

        // The password parameter sent is not the typed text, and the test pins its exact form.
        assertEquals("dWZzMTIz", param("api/user/login", "password"))
        // The stored session token must be 32 characters long.
        assertEquals(32, UserApp.token!!.length)
        assertEquals("sales01", UserApp.user!!.username)
        assertEquals(MainActivity::class.java.name, next().component!!.className)
        assertTrue(login.isFinishing)
        var left: List<Int> = emptyList()
        // Polls up to 50 times, 100 ms apart, because the upload and the deletion happen after
        // login returns. The loop stops once one row remains and the upload request has arrived.
        for (i in 1..50) {
            left = dao.get(1001).subscribeOn(Schedulers.io()).blockingGet().map { it.time }
            if (left.size == 1 && requests("authapi/ware/study/time").isNotEmpty()) break
            Thread.sleep(100)
        }
        // Only the 30-second row is left, and the single upload carried ware 301 with 90, which
        // the mapping joins as 301:90.
        assertEquals(listOf(30), left)
        assertEquals(listOf("301:90"), requests("authapi/ware/study/time").map {
            it["params"].asJsonObject.let { p -> p["wareId"].asString + ":" + p["time"].asString }
        })
        // The upload must carry the session token stored at login.
        assertEquals(UserApp.token, requests("authapi/ware/study/time").single()["token"].asString)
    }

    @Test
    fun studyTimeTheServerRefusesStaysStored() {
        // Builds a data folder with the same users that answers both study-time uploads with error
        // code 0001.
        val refusing = folder.newFolder("refusing").toPath()
        Files.copy(data.resolve("users.json"), refusing.resolve("users.json"))
        Files.write(Files.createDirectory(refusing.resolve("api")).resolve("study.json"), """{
            "POST authapi/ware/study/time": {"errorCode": "0001", "errorMsg": "", "data": null},
            "PUT authapi/communityStudy": {"errorCode": "0001", "errorMsg": "", "data": null}}""".toByteArray())
        // The server restarts on the new folder before login, so every call from here on gets
        // those answers.
        restart(refusing)
        logInWithStudyTime(StudyTimeVo(StudyTimeTypeEnum.PDF.type, 301, 90), StudyTimeVo(StudyTimeTypeEnum.CASE.type, 401, 120))
        val dao = DataBaseUtil.appDatabase.studyTimeDao()
        // Waits until both the ware upload and the community upload have been sent.
        await { requests("authapi/ware/study/time").isNotEmpty() && requests("authapi/communityStudy").isNotEmpty() }
        Thread.sleep(500) // a deletion would follow the answer at once
        // Both rows survive the refused uploads. Sorting makes the check independent of the order
        // in which the DAO returns them.
        assertEquals(listOf(90, 120), dao.get(1001).subscribeOn(Schedulers.io()).blockingGet().map { it.time }.sorted())
    }

    @Test
    fun loginRefusesEmptyFieldsAndShowsTheServersMessage() {
        val login = build<LoginActivity>()
        // Each empty-field check shows its toast without contacting the server, which the empty
        // request log below confirms.
        login.click(R.id.btn_login)
        assertEquals(App.getString(R.string.enter_account), ShadowToast.getTextOfLatestToast())
        // Retrieving a password also requires an account to be typed first.
        login.click(R.id.btn_retrieving_password)
        assertEquals(App.getString(R.string.enter_account), ShadowToast.getTextOfLatestToast())
        login.type(R.id.et_account, "sales01")
        login.click(R.id.btn_login)
        assertEquals(App.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast())
        assertTrue(requests().isEmpty())

        login.type(R.id.et_password, "wrong")
        login.click(R.id.btn_login)
        // The toast shows the server's own message for a wrong password, and no screen opens.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(login.isFinishing)
    }

    @Test
    fun activateSendsTheTypedCodeAndLogsIn() {
        val login = build<LoginActivity>()
        // Activation is started for a result with ActivateActivity.REQUEST_CODE, so its outcome
        // can be delivered back to login.
        login.click(R.id.btn_activate_account)
        val request = shadowOf(login).nextStartedActivityForResult
        assertEquals(ActivateActivity.REQUEST_CODE, request.requestCode)
        val activate = build<ActivateActivity>(request.intent)
        // The first page sends the typed account as the login parameter.
        activate.page(EnterAccountFragment.TAG).apply { type(R.id.et_account, "100200300") }.click(R.id.btn_next)
        assertEquals("100200300", param("api/user/login/account", "login"))

        val phone = activate.page(EnterPhoneFragment.TAG)
        // The phone page shows the email the server returned for that account.
        assertEquals(App.getString(R.string.email) + "    new01@example.com", phone.findViewById<TextView>(R.id.tv_email).text.toString())
        phone.click(R.id.btn_send_email_code)
        assertEquals("new01@example.com", param("api/user/account/verified", "email"))
        phone.type(R.id.et_email_code, "654321")
        phone.type(R.id.et_phone, "13900001005")
        phone.click(R.id.btn_next)
        val password = activate.page(EnterPasswordFragment.TAG)
        password.type(R.id.et_password, "abc12345")
        password.type(R.id.et_password_again, "abc12345")
        // The code is sent only with the final activation request, after the password page.
        password.click(R.id.btn_activate_account)
        // the code the user typed goes to the server, which refuses a wrong one
        assertEquals("654321", param("api/active/account", "code"))
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(activate.isFinishing)

        // Going back returns to the phone page, whose fields are still reached through the earlier
        // view reference. A corrected code is typed and the same pages are walked again.
        activate.onBackPressed()
        idle()
        phone.type(R.id.et_email_code, "123456")
        phone.click(R.id.btn_next)
        password.click(R.id.btn_activate_account)
        // The second attempt succeeds, sends the typed phone number, and finishes with RESULT_OK.
        assertEquals("13900001005", param("api/active/account", "mobile"))
        assertTrue(activate.isFinishing)
        val result = shadowOf(activate)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // Feeding the result to login makes it log in with the new account and password.
        shadowOf(login).receiveResult(request.intent, result.resultCode, result.resultIntent)
        idle()
        assertEquals("100200300", param("api/user/login", "login"))
        assertEquals("YWJjMTIzNDU=", param("api/user/login", "password"))
    }

    @Test
    fun retrieveByPhoneSetsTheNewPasswordAndLogsIn() {
        val login = build<LoginActivity>()
        login.type(R.id.et_account, "sales01")
        // With an account typed, retrieval opens RetrievingActivity for a result.
        login.click(R.id.btn_retrieving_password)
        val request = shadowOf(login).nextStartedActivityForResult
        assertEquals(RetrievingActivity.REQUEST_CODE, request.requestCode)
        val retrieving = build<RetrievingActivity>(request.intent)
        idle()
        // The first page is found by type rather than by tag, and it shows the account typed on
        // the login screen.
        val choose = retrieving.supportFragmentManager.fragments.filterIsInstance<ChooseWayFragment>().single().requireView()
        assertEquals("sales01", choose.findViewById<TextView>(R.id.tv_account).text.toString())
        choose.click(R.id.btn_phone)

        val send = retrieving.page(SendCodeFragment.TAG)
        // Choosing phone fills in the number the server holds for the account. Sending a code then
        // hits a path built from that number and the user id.
        assertEquals("13800001001", send.findViewById<TextView>(R.id.et_account).text.toString())
        send.click(R.id.btn_send_code)
        assertEquals(1, requests("api/user/validatecode/13800001001/1001").size)
        send.type(R.id.et_code, "000000")
        // A wrong code shows the code error and keeps the page open. The accepted code is sent
        // later, together with the new password.
        send.click(R.id.btn_next)
        assertEquals(App.getString(R.string.code_error), ShadowToast.getTextOfLatestToast())
        send.type(R.id.et_code, "123456")
        send.click(R.id.btn_next)

        val password = retrieving.page(com.raldeto.ufs.ui.account.retrieving.EnterPasswordFragment.TAG)
        password.type(R.id.et_password, "newpass1")
        password.type(R.id.et_password_again, "newpass1")
        password.click(R.id.btn_activate_account)
        // The code and the new password go out together in one checkaccount request.
        assertEquals("123456", param("api/findpwd/checkaccount", "code"))
        assertEquals("bmV3cGFzczE=", param("api/findpwd/checkaccount", "newPassword"))
        assertTrue(retrieving.isFinishing)
        val result = shadowOf(retrieving)
        // The result returned to login triggers a login with the new password.
        shadowOf(login).receiveResult(request.intent, result.resultCode, result.resultIntent)
        idle()
        assertEquals("bmV3cGFzczE=", param("api/user/login", "password"))
    }

    @Test
    fun forgotPasswordOfAnUnverifiedAccountOpensActivation() {
        // Forgetting the password of this account opens activation instead of retrieval, as the
        // asserted request code shows.
        val login = build<LoginActivity>()
        login.type(R.id.et_account, "100200300")
        login.click(R.id.btn_retrieving_password)
        assertEquals(ActivateActivity.REQUEST_CODE, shadowOf(login).nextStartedActivityForResult.requestCode)
    }

    /**
     * Opens settings, taps sign out, confirms with the dialog's positive button, and returns the
     * next started activity, which callers expect to be login.
     */
    private fun signOut(): Intent {
        val setting = build<SettingActivity>()
        setting.click(R.id.tv_sign_out)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        return next()
    }

    @Test
    fun logOutFromSettingsGoesBackToLogin() {
        login()
        val intent = signOut()
        // The logout call must carry the current token.
        assertEquals(UserApp.token, requests("authapi/user/logout").single()["token"].asString)
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        // The login screen replaces the whole task, and a plain logout passes no Message extra.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
        assertNull(intent.getStringExtra("Message"))
    }

    @Test
    fun anExpiredLoginLeadsBackToLoginWithItsMessage() {
        // Builds a data folder whose logout answer carries error code 0006.
        val data0006 = folder.newFolder("data").toPath()
        Files.copy(data.resolve("users.json"), data0006.resolve("users.json"))
        Files.write(Files.createDirectory(data0006.resolve("api")).resolve("user.json"),
            """{"GET authapi/user/logout": {"errorCode": "0006", "errorMsg": "", "data": null}}""".toByteArray())
        // Each lambda expires the session in a different way before signing out, and the order of
        // login and restart differs between the two.
        for (expire in listOf({ login(); restart() }, { restart(data0006); login() })) {
            expire() // 0005: the stand-in no longer knows the token; 0006: it answers so
            val intent = signOut()
            assertEquals(LoginActivity::class.java.name, intent.component!!.className)
            // Resets the toasts, so the one read next can only come from the login screen built
            // from that intent.
            ShadowToast.reset()
            build<LoginActivity>(intent)
            assertEquals(App.getString(R.string.to_login), ShadowToast.getTextOfLatestToast())
        }
    }
}
