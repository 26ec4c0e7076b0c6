/*
 * Opens MainActivity the way login opens it and follows what it does next. It covers startup
 * requests and badges, tab switches, the update dialog and download, notices and home tiles. It
 * also follows the college charter's PDF and video screens and the push intent service. openMain
 * logs in, builds the activity fully and idles, so every startup request has been answered before
 * a test looks. Started screens are read from the shadow's next started activity and, where their
 * own behaviour matters, built with Robolectric from that intent. @Serve swaps in server answers,
 * and the charter video test switches Rx back to real threads for the player.
 */
package com.raldeto.ufs.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.igexin.sdk.PushManager
import com.raldeto.ufs.R
import com.raldeto.ufs.Serve
import com.raldeto.ufs.ServerTest
import com.raldeto.ufs.db.DataBaseUtil
import com.raldeto.ufs.getui.PushIntentService
import com.raldeto.ufs.ui.PDFActivity
import com.raldeto.ufs.ui.PlayVideoActivity
import com.raldeto.ufs.ui.PlayVideoViewModel
import com.raldeto.ufs.ui.coach.CoachActivity
import com.raldeto.ufs.ui.course.CourseActivity
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.ui.course.detail.CourseDetailActivity
import com.raldeto.ufs.ui.main.BannerNotifyActivity
import com.raldeto.ufs.ui.main.CollegeCharterActivity
import com.raldeto.ufs.ui.main.HomeFragment
import com.raldeto.ufs.ui.main.HomeWebViewActivity
import com.raldeto.ufs.ui.main.MainActivity
import com.raldeto.ufs.ui.user.message.MyMessageActivity
import com.tencent.smtt.sdk.WebView
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

/** B1-B4 and J1: from MainActivity as login opens it, its home tab, the college charter, and the push service. */
@RunWith(RobolectricTestRunner::class)
class MainJobsTest : ServerTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Both storage permissions, granted in the update tests before the dialog or the download can
     * go on.
     */
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun openMain(account: String = "sales01", password: String = "ufs123"): MainActivity {
        login(account, password)
        // setup takes the activity through create, start and resume, and idle then lets the
        // startup calls return.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return main
    }

    /**
     * Read by reflection from a static field, so get(null) needs no instance.
     */
    private val savePath get() = MainActivity::class.java.getDeclaredField("savePath").apply { isAccessible = true }.get(null) as String

    /**
     * Robolectric's nextStartedActivity hands each started intent out once, and null when none is
     * left.
     */
    private fun next(from: Activity): Intent = shadowOf(from).nextStartedActivity

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Measures and lays the list out at 1080 by 2000 so its view holders exist; the !! fails when
     * the position was not laid out.
     */
    private fun row(list: RecyclerView, position: Int): View {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 2000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun mainOpensChecksInShowsBadgesAndSwitchesTabs() {
        val main = openMain()
        // Each of the seven startup requests was sent exactly once.
        listOf("authapi/versions/ANDROID", "authapi/user/clientId", "authapi/popup", "authapi/user/checkin",
                "authapi/unread/notice", "authapi/userdetail", "authapi/sys/notice/getUpNotice").forEach {
            assertEquals(it, 1, requests(it).size)
        }
        // 2 unread notices + 1 unread comment + 1 application + 1 certificate
        val badge = main.findViewById<TextView>(R.id.tv_user_msg)
        assertEquals(View.VISIBLE, badge.visibility)
        // Five, the sum of the unread counts in the comment above.
        assertEquals("5", badge.text.toString())
        // Switching tabs hides the previous tab's fragment and shows the chosen one.
        click(main, R.id.tab_user)
        assertTrue(main.findViewById<View>(R.id.tab_user).isSelected)
        assertFalse(main.findViewById<View>(R.id.tab_home).isSelected)
        val fm = main.supportFragmentManager
        assertTrue(fm.findFragmentByTag("HomeFragment")!!.isHidden)
        assertFalse(fm.findFragmentByTag("UserFragment")!!.isHidden)
        click(main, R.id.tab_community)
        assertFalse(fm.findFragmentByTag("CommunityFragment")!!.isHidden)
        assertTrue(fm.findFragmentByTag("UserFragment")!!.isHidden)
    }

    @Test
    @Serve("""{"GET authapi/popup": {"status": 1, "content": "系统将于今晚维护"}}""")
    fun systemMessageWithStatusOneIsShown() {
        openMain()
        // The popup's content is shown because its status is 1.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("系统将于今晚维护", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    @Serve("""{"GET authapi/versions/{type}": {"version": "1.8.0", "downloadLink": "", "enforce": 0}}""")
    fun optionalUpdateIsOfferedOnceStorageIsGrantedAndCanBeCancelled() {
        val main = openMain()
        // No dialog yet: the version answer came before storage was granted.
        assertEquals(null, ShadowDialog.getLatestDialog())
        // The answer came before the storage permission; granting it then offers the update.
        shadowOf(app).grantPermissions(*storage)
        // Request code 101 with both results 0, which is PackageManager.PERMISSION_GRANTED.
        main.onRequestPermissionsResult(101, storage, intArrayOf(0, 0))
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("1.8.0", dialog.findViewById<TextView>(R.id.update_code).text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.update_cancel).visibility)
        dialog.findViewById<View>(R.id.update_cancel).performClick()
        // Cancel closes the optional update's dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    @Serve("""{"GET authapi/versions/{type}": {"version": "1.7.10", "enforce": 1,
        "downloadLink": "http://127.0.0.1:18089/files/UFS.apk"}}""")
    fun forcedUpdateHasNoCancelAndDownloadsAndInstallsTheApk() {
        // Four fixed bytes served as the APK, checked again once saved.
        serveFile("UFS.apk", byteArrayOf(0x50, 0x4b, 3, 4))
        shadowOf(app).grantPermissions(*storage)
        // Lets the app start the install without asking for that permission.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // MainActivity keeps the storage folder of the first test in this sandbox; this test's storage is there.
        ShadowEnvironment.setExternalStorageDirectory(File(savePath).parentFile!!.parentFile!!.toPath())
        val main = openMain()
        // 1.7.10 is newer than this 1.7.3: the parts compare as numbers.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("1.7.10", dialog.findViewById<TextView>(R.id.update_code).text.toString())
        // A forced update hides cancel.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.update_cancel).visibility)
        dialog.findViewById<View>(R.id.update_sure).performClick()
        var install: Intent? = null
        // The download runs off the main thread, so this polls up to 100 times, 50 ms apart, for
        // the install intent.
        for (i in 0 until 100) {
            idle()
            install = shadowOf(main).nextStartedActivity
            if (install != null) break
            Thread.sleep(50)
        }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // Saved under savePath with the file name from the download link.
        val apk = File(savePath, "UFS.apk")
        assertEquals(listOf<Byte>(0x50, 0x4b, 3, 4), apk.readBytes().toList())
    }

    @Test
    @Serve("""{"GET authapi/sys/notice/getUpNotice": [
        {"id": 7, "noticeName": "开学典礼", "noticeType": 1, "imgUrl": "", "content": "<a href='http://127.0.0.1:18089/page'>详情</a>"}],
        "GET authapi/sys/notice/getDownNotice": [
        {"id": 8, "noticeName": "课程实录", "noticeType": 3, "fileUrl": "http://127.0.0.1:18089/files/r.pdf", "fileName": "实录"}]}""")
    fun noticesOpenTheirScreenByKindAndCountARead() {
        val main = openMain()
        val banner = main.findViewById<ViewGroup>(R.id.home_banner)
        // Lays the banner out so its first page view exists to be clicked.
        banner.measure(0, 0)
        banner.layout(0, 0, 1080, 600)
        (banner.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        idle()
        // A banner click first posts a read count for notice 7.
        assertEquals("7", requests("authapi/sys/notice/readnum").single()["params"].asJsonObject["noticeId"].asString)
        val notice = next(main)
        assertEquals(BannerNotifyActivity::class.java.name, notice.component!!.className)
        val notify = Robolectric.buildActivity(BannerNotifyActivity::class.java, notice).setup().get()
        assertEquals("开学典礼", notify.findViewById<TextView>(R.id.banner_title).text.toString())
        // A link in the notice's text opens the page screen, which loads it.
        val web = notify.findViewById<WebView>(R.id.web_view)
        // true means the app handles the link itself by starting the page screen, instead of
        // letting the web view load it.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, "http://127.0.0.1:18089/page"))
        val page = Robolectric.buildActivity(HomeWebViewActivity::class.java, next(notify)).setup().get()
        val pageView = page.findViewById<ViewGroup>(R.id.web_view).getChildAt(0) as android.webkit.WebView
        assertEquals("http://127.0.0.1:18089/page", shadowOf(pageView).lastLoadedUrl)

        // The first row of the lower list is notice 8, of type 3 with a file.
        row(main.findViewById(R.id.recycler_view), 0).performClick()
        idle()
        assertEquals("8", requests("authapi/sys/notice/readnum").last()["params"].asJsonObject["noticeId"].asString)
        val pdf = next(main)
        assertEquals(PDFActivity::class.java.name, pdf.component!!.className)
        // The file URL is passed to the PDF screen as its Url extra.
        assertEquals("http://127.0.0.1:18089/files/r.pdf", pdf.getStringExtra("Url"))
    }

    @Test
    @Serve("""{"GET authapi/user/isFinishBaseProgram": {"isFinishBaseProgram": false, "programId": 100}}""")
    fun homeTilesOpenTheirScreensAndRecordTheVisit() {
        // Opened as the coach account.
        val main = openMain("coach01", "coach123")
        click(main, R.id.cl_e_classroom)
        val basic = next(main)
        assertEquals(CourseDetailActivity::class.java.name, basic.component!!.className)
        assertEquals(CourseTypeEnum.BASIC, basic.getSerializableExtra("CourseTypeEnum"))
        // The base programme is unfinished, so the first tile opens that programme's course, id
        // 100, as BASIC.
        assertEquals(100L, basic.getLongExtra("CourseId", 0))
        click(main, R.id.cl_mogul_classroom)
        assertEquals(CourseTypeEnum.MOGUL, next(main).getSerializableExtra("CourseTypeEnum"))
        click(main, R.id.cl_star_coach)
        assertEquals(CoachActivity::class.java.name, next(main).component!!.className)
        click(main, R.id.cl_offline_teach)
        val offline = next(main)
        assertEquals(CourseActivity::class.java.name, offline.component!!.className)
        assertEquals(CourseTypeEnum.OFFLINE, offline.getSerializableExtra("CourseTypeEnum"))
        // Each of the four tiles records a visit, with types 1 to 4 in the order clicked.
        assertEquals(listOf("1", "2", "3", "4"), requests("authapi/visit").map { it["params"].asJsonObject["type"].asString })
    }

    @Test
    @Serve("""{"GET authapi/user/isFinishBaseProgram": {"isFinishBaseProgram": false, "programId": 100}}""")
    fun rebuiltHomeTabOpensNoCourseByItselfAndItsTileStillDoes() {
        val main = openMain()
        click(main, R.id.cl_e_classroom)
        assertEquals(CourseDetailActivity::class.java.name, next(main).component!!.className)
        // The home tab built anew, as a turn of the phone rebuilds it (MainActivity can't be stopped under this
        // build's fragment library), gets the stored answer again and must not open the course by itself.
        val fm = main.supportFragmentManager
        // Removing the old home fragment and adding a new one under the same tag, both committed
        // at once, rebuilds only the home tab.
        fm.beginTransaction().remove(fm.findFragmentByTag(HomeFragment.TAG)!!).commitNow()
        val home = HomeFragment.newInstance()
        fm.beginTransaction().add(R.id.content, home, HomeFragment.TAG).commitNow()
        idle()
        // Drains every activity started since, stopping at the first null.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(started.toString(), CourseDetailActivity::class.java.name in started)
        // A click on the rebuilt tile still opens course 100.
        home.requireView().findViewById<View>(R.id.cl_e_classroom).performClick()
        idle()
        assertEquals(100L, next(main).getLongExtra("CourseId", 0))
    }

    @Test
    fun finishedBaseProgrammeOpensTheSeniorCourses() {
        val main = openMain()
        click(main, R.id.cl_e_classroom)
        // With the default answer the base programme counts as finished, so the tile opens the
        // SENIOR course list.
        val senior = next(main)
        assertEquals(CourseActivity::class.java.name, senior.component!!.className)
        assertEquals(CourseTypeEnum.SENIOR, senior.getSerializableExtra("CourseTypeEnum"))
    }

    @Test
    fun collegeCharterListsItsFilesAndOpensThePdf() {
        // A tiny PDF whose bytes are compared with the cached copy.
        val pdfBytes = "%PDF-1.1\n%%EOF\n".toByteArray()
        serveFile("charter.pdf", pdfBytes)
        val main = openMain()
        click(main, R.id.btn_constitution)
        val charter = Robolectric.buildActivity(CollegeCharterActivity::class.java, next(main)).setup().get()
        idle()
        // The charter screen asks for its list once.
        assertEquals(1, requests("authapi/navigation").size)
        val row = row(charter.findViewById(R.id.recycler_view_charter), 0)
        assertEquals("学院章程", row.findViewById<TextView>(R.id.iv_description).text.toString())
        row.performClick()
        val open = next(charter)
        assertEquals(PDFActivity::class.java.name, open.component!!.className)
        val pdf = Robolectric.buildActivity(PDFActivity::class.java, open).setup().get()
        idle()
        assertEquals("学院章程", pdf.findViewById<TextView>(R.id.tv_pdf_title).text.toString())
        // The PDF screen caches the download as the only file in the pdf folder under its cache
        // dir.
        val cached = File(pdf.cacheDir, "pdf").listFiles()!!.single()
        assertEquals(pdfBytes.toList(), cached.readBytes().toList())
    }

    @Test
    fun collegeCharterVideoSavesItsPositionAndResumesThere() {
        serveFile("college.wav", aLawWav(10))
        val main = openMain()
        click(main, R.id.btn_constitution)
        val charter = Robolectric.buildActivity(CollegeCharterActivity::class.java, next(main)).setup().get()
        idle()
        // From here the player's screen runs as on a phone: Rx's io and new threads are real, main is the looper.
        RxJavaPlugins.setIoSchedulerHandler(null)
        RxJavaPlugins.setNewThreadSchedulerHandler(null)
        val mainThread = AndroidSchedulers.from(Looper.getMainLooper())
        // Main-thread work goes to the main looper, which idle and the player helpers run.
        RxAndroidPlugins.setMainThreadSchedulerHandler { mainThread }
        // Row 1 of the charter list is the video; each call opens a new player screen through
        // setup.
        fun open(): ActivityController<PlayVideoActivity> {
            row(charter.findViewById(R.id.recycler_view_charter), 1).performClick()
            return Robolectric.buildActivity(PlayVideoActivity::class.java, next(charter)).setup()
        }
        fun player(screen: ActivityController<PlayVideoActivity>) =
            ViewModelProviders.of(screen.get()).get(PlayVideoViewModel::class.java).exoPlayer
        val url = "http://127.0.0.1:18089/files/college.wav"
        // Reads the stored position for the video's URL on an io thread, or 0 when nothing is
        // stored.
        fun saved() = DataBaseUtil.appDatabase.videoProgressDao().get(url).subscribeOn(Schedulers.io()).blockingGet()?.progress ?: 0L
        val first = open()
        // The once-a-second save reads the player's position on the main thread and stores it on its own.
        play(player(first), 5_000) { saved() >= 5_000 }
        first.pause().stop().destroy()
        val at = saved()
        // Just over 5 s: the stop happens while the save is at 5_000 and before the next one.
        assertTrue("saved at $at", at in 5_000 until 5_500)
        val again = open()
        // Reopened, the screen seeks to the saved place itself.
        play(player(again), 0) { ShadowToast.getTextOfLatestToast() != null }
        // 5_000 ms shows as 00:05.
        assertEquals("上次看到00:05", ShadowToast.getTextOfLatestToast())
        // Restored there, it plays on.
        assertTrue(player(again).currentPosition in at until at + 1_000)
        again.pause().stop().destroy()
    }

    @Test
    fun pushClientIdIsPostedAndANotificationClickOpensTheMessages() {
        // Delivering a client id starts the push intent service, which the test then builds and
        // runs by hand.
        PushManager.getInstance().deliverClientId("cid-42")
        val service = shadowOf(app).nextStartedService
        Robolectric.buildService(PushIntentService::class.java, service).create().startCommand(0, 1)
        openMain()
        // The client id is posted once, after login.
        assertEquals("cid-42", requests("authapi/user/clientId").single()["params"].asJsonObject["clientId"].asString)

        PushManager.getInstance().deliverNotificationClicked("新消息")
        val clicked = Robolectric.buildService(PushIntentService::class.java, shadowOf(app).nextStartedService).create()
        // A new start id for the click's command.
        clicked.startCommand(0, 2)
        val open = shadowOf(app).nextStartedActivity
        assertEquals(MyMessageActivity::class.java.name, open.component!!.className)
        // The intent carries FLAG_ACTIVITY_NEW_TASK, which Android needs for an activity started
        // from outside an activity.
        assertTrue(open.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val messages = Robolectric.buildActivity(MyMessageActivity::class.java, open).setup().get()
        idle()
        // The notification tab shows the count of unread notices, 2.
        assertEquals("通知(2)", messages.findViewById<TextView>(R.id.tv_my_message_notification).text.toString())
    }
}
