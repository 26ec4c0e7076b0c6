/*
 * Tests the user tab of MainActivity: account and avatar, phone and password changes, study
 * record, certificates, collection search, approvals, score pages, messages, settings and version
 * updates. Every test starts from userTab, which logs in, builds MainActivity and taps the user
 * tab. tap then clicks a view, checks the class of the started screen, and builds that screen.
 * route writes a canned JSON answer into the StubServer's private routes map through reflection,
 * so a test can change one response before the screen asks for it. Tests that wait on background
 * threads call realThreads first and then poll with await.
 */
package com.raldeto.ufs.user

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.raldeto.ufs.App
import com.raldeto.ufs.R
import com.raldeto.ufs.ServerTest
import com.raldeto.ufs.UserApp
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.raldeto.ufs.stubserver.StubServer
import com.raldeto.ufs.ui.community.formula.FormulaDetailActivity
import com.raldeto.ufs.ui.main.MainActivity
import com.raldeto.ufs.ui.search.SearchActivity
import com.raldeto.ufs.ui.user.MyStudyRecordActivity
import com.raldeto.ufs.ui.user.UserAccountActivity
import com.raldeto.ufs.ui.user.approve.ApproveActivity
import com.raldeto.ufs.ui.user.certification.MyCertificationActivity
import com.raldeto.ufs.ui.user.collection.MyCollectionActivity
import com.raldeto.ufs.ui.user.message.MyMessageActivity
import com.raldeto.ufs.ui.user.rank.MyScoreDetailActivity
import com.raldeto.ufs.ui.user.setting.AboutActivity
import com.raldeto.ufs.ui.user.setting.ChangePasswordActivity
import com.raldeto.ufs.ui.user.setting.ChangePhoneNumberActivity
import com.raldeto.ufs.ui.user.setting.FileAssetsActivity
import com.raldeto.ufs.ui.user.setting.SettingActivity
import com.raldeto.ufs.ui.user.setting.UserAgreementActivity
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** The user tab's jobs (H1-H8), each from the tab of a freshly started MainActivity. */
@RunWith(RobolectricTestRunner::class)
class UserJobsTest : ServerTest() {
    /**
     * The server's port, read from the app's base URL, is used to build file links that the server
     * can serve.
     */
    private val port get() = URL(App.getString(R.string.api_base_url)).port

    /** Adds [route] to the stand-in's table (the key is "METHOD path" as in its data files). */
    @Suppress("UNCHECKED_CAST")
    private fun route(key: String, json: String) {
        // Reflection reaches the private routes map of the running server. Assigning the key
        // replaces any existing answer for it.
        val routes = StubServer::class.java.getDeclaredField("routes").apply { isAccessible = true }.get(server) as MutableMap<String, JsonElement>
        routes[key] = JsonParser.parseString(json)
    }

    /** Logs in, starts MainActivity and shows the user tab. */
    private fun userTab(account: String = "sales01", password: String = "ufs123"): MainActivity {
        // Login happens before MainActivity is built, so the tab reads a logged-in user.
        login(account, password)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.findViewById<View>(R.id.tab_user).performClick()
        idle()
        return main
    }

    /** Taps [id] on [from] and builds the screen that tap started, checking it is a [cls]. */
    private fun <T : Activity> tap(from: Activity, id: Int, cls: Class<T>): T {
        from.findViewById<View>(id).performClick()
        idle()
        // Reads the activity the tap started and fails unless it names cls. The new screen is then
        // fully set up from that intent.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        idle()
        return activity
    }

    /** From here on io work runs on real threads and main-thread work waits for idle(), as on a device. */
    private fun realThreads() {
        // Passing null restores the default RxJava schedulers in place of any handler installed
        // earlier.
        RxJavaPlugins.setIoSchedulerHandler(null)
        RxAndroidPlugins.setMainThreadSchedulerHandler(null)
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Returns the parameters of the newest request to the path.
     */
    private fun params(path: String) = requests(path).last()["params"].asJsonObject
    /**
     * Casts each adapter item without a check, so a wrong T only fails when an item is used.
     */
    private fun <T> items(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data.map { it as T }

    /**
     * The root layout at the top of the user tab opens the account screen.
     */
    private fun account() = tap(userTab(), R.id.constraint_layout_root, UserAccountActivity::class.java)

    /** Picks a picture in the album through the picker stand-in and hands it back to the account screen. */
    private fun pickAvatar(screen: UserAccountActivity, gone: Boolean = false) {
        // Opens the avatar dialog, chooses the album, and builds the picture picker from the
        // intent it was started with. The picker in turn asks the system with ACTION_GET_CONTENT.
        screen.findViewById<View>(R.id.relative_layout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_album).performClick()
        val forPicker = shadowOf(screen).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(PictureSelectorActivity::class.java, forPicker.intent).setup().get()
        val system = shadowOf(picker).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, system.action)
        // A three-byte file in the test folder is returned as the system's choice.
        val file = folder.newFile("face.png").apply { writeBytes(byteArrayOf(5, 6, 7)) }
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val picked = shadowOf(picker).resultIntent
        // With gone set, the picked files are deleted before the result reaches the account
        // screen, so the upload has nothing to read.
        if (gone) PictureSelector.obtainMultipleResult(picked).forEach { File(it.path).delete() }
        // The picker's result code and intent are handed back to the account screen, which then
        // uploads the picture.
        shadowOf(screen).receiveResult(forPicker.intent, shadowOf(picker).resultCode, picked)
        idle()
    }

    @Test
    fun avatarIsPickedUploadedAndSetAsFace() {
        val screen = account()
        assertEquals("13800001001", text(screen, R.id.iv_account_phone_number))
        pickAvatar(screen)
        // Exactly one upload is sent, and the face set afterwards must point at the server's files
        // path with a name starting 1_ and ending in png.
        assertEquals(1, requests("authapi/file/cdn/upload").size)
        val face = params("authapi/user/face")["face"].asString
        assertTrue(face, face.matches(Regex("http://127.0.0.1:\\d+/files/1_.*png")))
        // the account is read again after the change
        assertEquals(2, requests("authapi/user/info").size)
    }

    @Test
    fun failedUploadShowsTheErrorAndChangesNoFace() {
        val screen = account()
        pickAvatar(screen, gone = true)
        // No face change is requested, and the generic http_error toast is shown.
        assertEquals(0, requests("authapi/user/face").size)
        assertEquals(screen.getString(R.string.http_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun phoneNumberIsChanged() {
        val phone = tap(account(), R.id.relative_layout_phone, ChangePhoneNumberActivity::class.java)
        // The field starts with the account's current number.
        assertEquals("13800001001", text(phone, R.id.et_change_number))
        phone.findViewById<EditText>(R.id.et_change_number).setText("13900002002")
        phone.findViewById<View>(R.id.tv_save).performClick()
        idle()
        assertEquals("13900002002", params("authapi/user/newmobile")["mobile"].asString)
        // The request carries the logged-in user's id along with the new number, and success
        // closes the screen.
        assertEquals("${UserApp.user!!.userId}", params("authapi/user/newmobile")["userId"].asString)
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertTrue(phone.isFinishing)
    }

    @Test
    fun studyRecordShowsTheFirstPage() {
        val screen = tap(userTab(), R.id.relative_layout_learning_record, MyStudyRecordActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        // Only the first page is requested, with pg 1, and its two programs are listed in the
        // server's order.
        assertEquals(listOf("门店服务基础", "酱料应用进阶"), items<com.raldeto.ufs.ui.user.MyStudyRecordDto>(list).map { it.programName })
        assertEquals("1", params("authapi/user/programstatus/detail")["pg"].asString)
    }

    @Test
    fun certificateIsSavedOnceThePermissionIsGranted() {
        // The test puts the image in the uploads folder and routes the certificate list to a files
        // link of that name on the local port.
        File(folder.root, "uploads").apply { mkdirs() }.resolve("cert.png").writeBytes(byteArrayOf(9, 8, 7))
        route("GET authapi/usercertification", "[{\"createdAt\": 1712016000000, \"image\": \"http://127.0.0.1:$port/files/cert.png\", \"name\": \"门店服务认证\"}]")
        val screen = tap(userTab(), R.id.relative_layout_certification, MyCertificationActivity::class.java)
        // A single certificate gives the index 1/1.
        assertEquals("1/1", text(screen, R.id.tv_index))
        assertEquals("门店服务认证", text(screen, R.id.tv_name))
        screen.findViewById<View>(R.id.btn_save).performClick()
        // Saving asks for a permission first. The test grants what was asked and replies with an
        // array of zeros, which is PERMISSION_GRANTED for every entry.
        val asked = shadowOf(screen).lastRequestedPermission
        shadowOf(screen.application).grantPermissions(*asked.requestedPermissions)
        // Switched after the permission request and before its result, so the save runs on real
        // threads and await polls for its toast.
        realThreads()
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        await { ShadowToast.getTextOfLatestToast() != null }
        // The toast text after the fixed prefix is the saved path, and the file there must hold
        // the same three bytes.
        val saved = ShadowToast.getTextOfLatestToast().removePrefix("图片保存为")
        assertEquals(listOf<Byte>(9, 8, 7), File(saved).readBytes().toList())
    }

    @Test
    fun collectionsSearchTheSelectedTab() {
        val screen = tap(userTab(), R.id.relative_layout_collection, MyCollectionActivity::class.java)
        // Switched only after the screen has loaded, so the tab lists load under the test's own
        // schedulers.
        realThreads()
        // the five tabs load their lists
        assertEquals(1, requests("authapi/program/like/list").size)
        // Four favorite lists with types 1 to 4, plus the program like list, make five lists in
        // all.
        assertEquals(listOf("1", "2", "3", "4"), requests("authapi/sys/favorite/list").map { it["params"].asJsonObject["type"].asString }.sorted())
        // Selecting the third tab passes its index, 2, to the search screen as Position.
        screen.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        idle()
        val search = tap(screen, R.id.ib_right_button, SearchActivity::class.java)
        assertEquals(2, search.intent.getIntExtra("Position", -1))
        search.findViewById<EditText>(R.id.search_view).setText("老店")
        search.findViewById<View>(R.id.ib_search).performClick()
        // the selected tab searches first, the others as they are shown
        val searched = { requests().map { it["params"].asJsonObject }.filter { it.has("objectName") || it.has("searchText") } }
        await { searched().size == 5 }
        // The first search sent must have type 4, and all five must carry the typed word.
        assertEquals("4", searched().first()["type"].asString)
        assertEquals(List(5) { "老店" }, searched().map { (it["objectName"] ?: it["searchText"]).asString })
    }

    @Test
    fun leaderApprovesAPendingApplication() {
        // Logs in as the leader account, whose tab offers the approve entry.
        val screen = tap(userTab("leader01", "leader123"), R.id.relative_layout_approve, ApproveActivity::class.java)
        // Taps both tabs once before the lists are read.
        screen.findViewById<View>(R.id.tv_approved).performClick()
        idle()
        screen.findViewById<View>(R.id.tv_un_approve).performClick()
        idle()
        // Reads the RecyclerView of page 0 and of page 1 through the pager's adapter.
        val lists = (screen.findViewById<ViewPager>(R.id.view_pager).adapter as androidx.fragment.app.FragmentPagerAdapter).let { a -> (0..1).map { a.getItem(it).requireView().findViewById<RecyclerView>(R.id.recycler_view) } }
        assertEquals(listOf("赵六"), items<com.raldeto.ufs.ui.user.approve.ApproveDto>(lists[0]).map { it.userName })
        // Approving the first pending row and confirming the dialog sends the apply request.
        lists[0].findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_approve_yes).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val sent = params("authapi/apply")
        // The request names apply id 2, type 1 and status 2.
        assertEquals(listOf("2", "1", "2"), listOf(sent["applyId"], sent["applyType"], sent["applyStatus"]).map { it.asString })
        // the pending row moves to the top of the approved list
        assertEquals(0, items<Any>(lists[0]).size)
        // The approved list now starts with the moved row, ahead of the row it held before.
        assertEquals(listOf("赵六", "王小明"), items<com.raldeto.ufs.ui.user.approve.ApproveDto>(lists[1]).map { it.userName })
    }

    @Test
    fun scoreLoginDaysStudyLengthAndPassRatePagesShowTheirDetail() {
        val main = userTab()
        // Each pair is a view on the tab and the path that its detail page must call exactly once
        // with GET.
        val pages = listOf(R.id.tv_integral to "authapi/user/point/detail", R.id.tv_login_days_hint to "authapi/user/checkin",
            R.id.tv_study_length to "authapi/communityStudy/list", R.id.tv_pass_rate_hint to "authapi/user/learnpercent")
        val shown = pages.map { (id, path) ->
            val page = tap(main, id, MyScoreDetailActivity::class.java)
            assertEquals(1, requests(path).filter { it["method"].asString == "GET" }.size)
            // Each page is summed up as its headline score and the number of detail rows, for
            // example 120:3 for points.
            text(page, R.id.tv_score) + ":" + (page.findViewById<RecyclerView>(R.id.recycler_view_score).adapter as BaseQuickAdapter<*, *>).data.size
        }
        assertEquals(listOf("120:3", "12:3", "5400:1", "45%:1"), shown)
    }

    @Test
    fun messagesShowNotificationsMarkTheUnreadReadAndOpenACommentedFormula() {
        val screen = tap(userTab(), R.id.image_user_notification, MyMessageActivity::class.java)
        assertEquals("通知(2)", text(screen, R.id.tv_my_message_notification))
        assertEquals("评论(1)", text(screen, R.id.tv_my_message_comment))
        // Opening messages marks the one unread notice, id 1, as read in a single request body.
        assertEquals("{\"ids\":[\"1\"]}", requests("authapi/user/notice/read").single()["body"].asString)
        screen.findViewById<View>(R.id.tv_my_message_comment).performClick()
        idle()
        // The comment list is page 1 of the message pager.
        val comments = (screen.findViewById<ViewPager>(R.id.vp_my_message).adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(1).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        comments.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping a comment made on a formula opens the formula detail screen.
        val detail = shadowOf(screen).nextStartedActivity
        assertEquals(FormulaDetailActivity::class.java.name, detail.component!!.className)
    }

    @Test
    fun aCommentWithoutTextShowsNoNull() {
        // The routed comment has null contents on both sides, so the row must show only its
        // labels.
        route("GET authapi/user/comment/list", "[{\"id\": 1, \"fromModelType\": 3, \"fromModelId\": 201, \"fromUserId\": 1002, \"fromCommentReplyContent\": null, \"fromCommentReplyType\": 2, \"fromCommentReplyDate\": 1717196400000, \"myCommentReplyContent\": null, \"myCommentReplyType\": 1, \"readFlag\": false, \"modelName\": \"老店新开引流\", \"imgUrl\": \"\", \"face\": \"\", \"nickName\": \"李教练\"}]")
        val screen = tap(userTab(), R.id.image_user_notification, MyMessageActivity::class.java)
        screen.findViewById<View>(R.id.tv_my_message_comment).performClick()
        idle()
        val comments = (screen.findViewById<ViewPager>(R.id.vp_my_message).adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(1).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val row = comments.findViewHolderForAdapterPosition(0)!!.itemView
        // Each label stands alone, with no null text appended.
        assertEquals(listOf("回复我：", "我的评论："), listOf(R.id.tv_comment_msg, R.id.tv_comment_child).map { row.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun settingsShowAndClearTheCacheAndOpenAboutAndAgreements() {
        val main = userTab()
        // A 2048-byte file in the cache makes the shown size 2.00KB.
        File(main.cacheDir, "cached.bin").writeBytes(ByteArray(2048))
        val screen = tap(main, R.id.tv_user_setting, SettingActivity::class.java)
        assertEquals("2.00KB", text(screen, R.id.tv_cache_size))
        screen.findViewById<View>(R.id.layout_clear_cache).performClick()
        // Switched before confirming, so the clearing runs on real threads and await polls until
        // the file is gone.
        realThreads()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { !File(main.cacheDir, "cached.bin").exists() }
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast())
        // The about screen shows the version with its label.
        assertEquals("版本 1.7.3", text(tap(screen, R.id.tv_about, AboutActivity::class.java), R.id.tv_about_version))
        tap(screen, R.id.tv_user_agreement, UserAgreementActivity::class.java)
        // The three agreement links open the file viewer with Index 0, 1 and 2 in the listed
        // order.
        listOf(R.id.tv_service_agreement, R.id.tv_privacy_policy, R.id.tv_gt).forEachIndexed { index, id ->
            assertEquals(index, tap(screen, id, FileAssetsActivity::class.java).intent.getIntExtra("Index", -1))
        }
    }

    @Test
    fun versionCheckOffersANewerVersionOnceThePermissionIsGranted() {
        // An empty link is enough to check that the offer dialog names the newer version.
        checkVersion("")
        assertEquals("1.7.4", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.update_code).text.toString())
    }

    @Test
    fun newerVersionIsDownloadedAndInstalledOnceUnknownAppsAreAllowed() {
        // Serves a four-byte file as the apk that the update downloads.
        serveFile("UFS-1.7.4.apk", byteArrayOf(1, 2, 3, 4))
        // SettingActivity keeps the download folder of the first test that loaded it, and FileProvider the roots of the
        // first that used it: make this test's external storage that folder, with roots read anew.
        val saved = SettingActivity::class.java.getDeclaredField("savePath").apply { isAccessible = true }.get(null) as String
        // Points external storage two levels above the saved path, so savePath falls inside this
        // test's storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(File(saved).parentFile!!.parentFile!!.toPath())
        val roots = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>
        // Clearing the FileProvider root cache makes it read its roots from the storage set above.
        roots.clear()
        val screen = checkVersion("http://127.0.0.1:$port/files/UFS-1.7.4.apk")
        // Confirming the offer starts the download.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.update_sure).performClick()
        // the download runs on its own thread; then the app asks to be let install unknown apps
        val settings = android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES
        var allow: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // Drains the intents started for result until one opens the unknown-apps setting, and
        // keeps it across polls once found.
        await { allow = allow ?: generateSequence { shadowOf(screen).nextStartedActivityForResult }.firstOrNull { it.intent.action == settings }; allow != null }
        // The settings intent names this app's package.
        assertEquals("package:${screen.packageName}", allow!!.intent.dataString)
        // After installs are allowed, returning from settings, even with RESULT_CANCELED, lets the
        // app start the installer.
        shadowOf(screen.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(screen).receiveResult(allow!!.intent, Activity.RESULT_CANCELED, null)
        val install = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // Reading the installer's content URI gives back the four downloaded bytes.
        assertEquals(listOf<Byte>(1, 2, 3, 4), screen.contentResolver.openInputStream(install.data!!)!!.readBytes().toList())
        // later tests read the roots anew from their own storage
        roots.clear()
    }

    /** Settings → 检查更新 with 1.7.4 on offer at [link], the storage permission granted when asked. */
    private fun checkVersion(link: String): SettingActivity {
        // Routes the version check to offer 1.7.4 with the given link and enforce 0.
        route("GET authapi/versions/{type}", "{\"version\": \"1.7.4\", \"introduction\": \"修复问题\", \"downloadLink\": \"$link\", \"enforce\": 0, \"type\": \"android\"}")
        val screen = tap(userTab(), R.id.tv_user_setting, SettingActivity::class.java)
        screen.findViewById<View>(R.id.tv_check_version).performClick()
        idle()
        // Grants the permission the check asked for, then replies with zeros for each entry,
        // meaning granted.
        val asked = shadowOf(screen).lastRequestedPermission
        shadowOf(screen.application).grantPermissions(*asked.requestedPermissions)
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        idle()
        return screen
    }

    private fun changePassword(old: String): ChangePasswordActivity {
        // Goes from settings to the password screen. The new and confirm fields always get the
        // same value, so only the old password varies between tests.
        val screen = tap(tap(userTab(), R.id.tv_user_setting, SettingActivity::class.java), R.id.tv_change_password, ChangePasswordActivity::class.java)
        mapOf(R.id.ev_user_old_password to old, R.id.ev_user_new_password to "ufs456", R.id.ev_user_confirm_password to "ufs456")
            .forEach { (id, value) -> screen.findViewById<EditText>(id).setText(value) }
        screen.findViewById<View>(R.id.tv_user_confirm).performClick()
        idle()
        return screen
    }

    @Test
    fun passwordIsChanged() {
        val screen = changePassword("ufs123")
        // All three password fields are sent in the exact form checked here, with the repeat equal
        // to the new one.
        assertEquals(listOf("dWZzMTIz", "dWZzNDU2", "dWZzNDU2"), params("authapi/user/resetpwd").let { p -> listOf("oldPassword", "newPassword", "repeatPassword").map { p[it].asString } })
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun wrongOldPasswordShowsTheServersMessageAndStays() {
        // Routes the reset to fail with error 0001 and a message, which the screen must show while
        // staying open.
        route("POST authapi/user/resetpwd", "{\"errorCode\": \"0001\", \"errorMsg\": \"原密码错误\", \"data\": null}")
        val screen = changePassword("wrong1")
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }
}
