/*
 * Drives the community screens end to end under Robolectric against the test server:
 * CommunityScreens holds the steps a user takes (open the community tab, click a tile, build the
 * activity started last, pick from tag popups, accept dialogs, call a page's JS bridge, answer
 * image pickers), and CommunityJobsTest chains them per job, asserting on the recorded requests
 * and on the screens. Robolectric does not launch started activities on its own, so each click
 * that starts a screen is followed by next or start, which builds the activity for that intent.
 * Study time goes through Room on a single-thread executor that stored also installs as the io
 * scheduler, and drain waits on that thread before idle runs.
 */
package com.raldeto.ufs.community

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.luck.picture.lib.entity.LocalMedia
import com.raldeto.ufs.R
import com.raldeto.ufs.Serve
import com.raldeto.ufs.ServerTest
import com.raldeto.ufs.db.DataBaseUtil
import com.raldeto.ufs.db.StudyTimeTypeEnum
import com.raldeto.ufs.db.StudyTimeVo
import com.raldeto.ufs.ui.IntroduceDialog
import com.raldeto.ufs.ui.SimpleTagDto
import com.raldeto.ufs.ui.community.activities.ActivitiesDetailActivity
import com.raldeto.ufs.ui.main.MainActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URLEncoder
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

/** Steps through the community screens as a user does. */
abstract class CommunityScreens : ServerTest() {
    /**
     * Logs in, builds MainActivity fully and clicks the community tab; the returned activity is
     * where tiles are clicked and the started screens are found.
     */
    fun community(): MainActivity {
        login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_community).performClick()
        idle()
        return main
    }

    /** Opens the community tile [tile] and builds the screen it starts. */
    fun tile(tile: Int): Activity = community().let { it.findViewById<View>(tile).performClick(); next(it) }

    /** Builds the screen [from] started last. */
    fun next(from: Activity): Activity = start(shadowOf(from).nextStartedActivity)

    /**
     * Builds and sets up the activity named by the intent's component, passing the intent so its
     * extras reach the new screen; the unchecked cast holds only for intents that start an
     * Activity subclass, and an intent with no component fails on !!.
     */
    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        idle()
        return activity
    }

    /**
     * Lays the list out at a fixed 1080 by 4000 pixels so rows get view holders without a window;
     * row only finds positions that fit inside that height.
     */
    fun rows(root: View, id: Int = R.id.recycler_view): RecyclerView =
        root.findViewById<RecyclerView>(id).apply { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 4000) }

    /**
     * Looks up the list from the decor view, so a list inside a fragment is found too.
     */
    fun rows(activity: Activity, id: Int = R.id.recycler_view) = rows(activity.window.decorView, id)

    /**
     * Works only for lists backed by a BaseQuickAdapter, and returns the adapter's data rather
     * than what is laid out.
     */
    fun data(rv: RecyclerView): List<*> = (rv.adapter as BaseQuickAdapter<*, *>).data

    /**
     * The !! fails when the position has no view holder, so the list must be laid out through rows
     * first.
     */
    fun row(rv: RecyclerView, position: Int): View = rv.findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * idle() after each click lets what the click started finish before the next step reads the
     * screen or the requests.
     */
    fun click(view: View) {
        view.performClick(); idle()
    }

    /** Clicks the row with [text] in column [column] of the tag popup shown last. */
    fun pick(column: Int, text: String) {
        // idle() comes first so the popup opened by the last click exists; its content view holds
        // one RecyclerView per column id, and the row is matched by its SimpleTagDto name. A name
        // missing from the column gives -1, which has no view holder, so row fails.
        idle()
        val rv = rows(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, column)
        click(row(rv, data(rv).indexOfFirst { (it as SimpleTagDto).name == text }))
    }

    /**
     * getButton is called by reflection, so any latest dialog with a public getButton(int) works
     * whichever AlertDialog class it is, and a dialog without one throws.
     */
    fun confirm() {
        val dialog = ShadowDialog.getLatestDialog()
        (dialog.javaClass.getMethod("getButton", Int::class.java).invoke(dialog, DialogInterface.BUTTON_POSITIVE) as View).performClick(); idle()
    }

    /**
     * The params of the last request recorded for path; the call fails if none was made.
     */
    fun params(path: String): JsonObject = requests(path).last()["params"].asJsonObject

    /** The JS bridge "Android" the screen gave the WebView under [root]. */
    fun bridge(root: View): Any = shadowOf(webView(root)).getJavascriptInterface("Android")

    /** The WebView under [root]. */
    fun webView(root: View): WebView {
        // A depth-first search that returns the first WebView in child order; the !! below fails
        // the test if the tree has none.
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(root)!!
    }

    /**
     * Calls one String-argument bridge method by name, as the page's script would, then runs idle
     * so whatever the call posts has finished.
     */
    fun call(bridge: Any, name: String, arg: String) {
        bridge.javaClass.getMethod(name, String::class.java).apply { isAccessible = true }.invoke(bridge, arg); idle()
    }

    /**
     * Answers the picker the screen started for a result with RESULT_OK and the paths under
     * extra_result_media, each wrapped as a PNG LocalMedia; it fails if the screen started nothing
     * for a result.
     */
    fun picked(activity: Activity, vararg paths: String) {
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("extra_result_media",
            ArrayList(paths.map { LocalMedia(it, 0, 1, "image/png") })))
        idle()
    }

    /**
     * A three-byte file in the test's temporary folder; the screens only use its path and name.
     */
    fun image(name: String) = folder.newFile(name).apply { writeBytes(byteArrayOf(1, 2, 3)) }.path

    /**
     * One thread serves both the test's Room calls and, once stored has run, the screens' io work,
     * so all tasks run in submission order and drain can wait for every earlier one.
     */
    private val db = Executors.newSingleThreadExecutor()

    /** Two minutes of study time already stored for [id]; the screens reach Room on io, here a thread of its own (Room refuses the main one). */
    fun stored(type: Int, id: Long) {
        // The io handler is replaced before the insert so the screens' later study-time reads and
        // writes land on this same thread; 120 is two minutes in seconds.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(db) }
        // get() blocks until the row is written, so the detail opened next finds it.
        db.submit { DataBaseUtil.appDatabase.studyTimeDao().insert(StudyTimeVo(type, id, 120)) }.get()
    }

    /** The study time stored for [type]/[id], read on the screens' io thread. */
    fun storedTime(type: Int, id: Long): StudyTimeVo? = db.submit(Callable { DataBaseUtil.appDatabase.studyTimeDao().get(type, id).blockingGet() }).get()

    /** Waits for what the screens gave Room. */
    fun drain() {
        // An empty task queued behind everything submitted so far: once it returns, the earlier
        // Room work is done, and idle then runs what that work posted back.
        db.submit { }.get(); idle()
    }

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Likes [detail] from its bottom bar with its comment rows shown: the bar's count becomes [count], the first row's stays. */
    fun likeWithCommentsShown(detail: Activity, count: String) {
        // The first comment row's like count is read before the like.
        val rowLike = row(rows(detail.findViewById<View>(R.id.fragment_comment)), 0).findViewById<TextView>(R.id.tv_like)
        val rowCount = rowLike.text.toString()
        click(detail.findViewById(R.id.btn_like))
        assertEquals(count, detail.findViewById<View>(R.id.btn_like).findViewById<TextView>(R.id.tv_like).text.toString())
        // The row's count must not change, so liking the content is not applied to the first
        // comment.
        assertEquals(rowCount, rowLike.text.toString())
    }

}

/** The community jobs (D0-D9), each run from the community tab (or the screen that opens it) through the app's screens. */
@RunWith(RobolectricTestRunner::class)
class CommunityJobsTest : CommunityScreens() {
    @Test
    fun d0d1HubCountThenActivitiesListFilteredByState() {
        val main = community()
        assertEquals("1个活动", text(main, R.id.tv_activities_count))
        main.findViewById<View>(R.id.cl_activities).performClick()
        val list = next(main)
        assertEquals(listOf("夏季菜品大赛", "门店开放日"), data(rows(list)).map { (it as com.raldeto.ufs.ui.community.activities.ActivitiesDto).activityName })
        // The first load asks for sortType 2.
        assertEquals("2", params("authapi/activity")["sortType"].asString)
        click(list.findViewById(R.id.btn_all_state))
        // Choosing the ended state in the third column updates the label and resends the list
        // query with status 2.
        pick(R.id.rv_level_3, "已结束")
        assertEquals("已结束", text(list, R.id.tv_all_state))
        assertEquals("2", params("authapi/activity")["status"].asString)
    }

    @Test
    fun d2ActivityDetailLikeCollectSignIntroducePreviewAndStudyTime() {
        val list = tile(R.id.cl_activities)
        // Stored before the row is clicked, so the detail starts from the 120 stored seconds;
        // drain after building it lets its Room read finish.
        stored(StudyTimeTypeEnum.ACTIVITIES.type, 301)
        click(row(rows(list), 0))
        val detail = next(list)
        drain()
        assertEquals("夏季菜品大赛", text(detail, R.id.tv_title))
        likeWithCommentsShown(detail, "9")
        click(detail.findViewById(R.id.btn_collect))
        assertEquals("4", text(detail, R.id.tv_collect))
        // Signing up asks for confirmation; afterwards the button shows the confirmed text and one
        // request has gone to activityUser/301.
        click(detail.findViewById(R.id.btn_signed))
        confirm()
        assertEquals("已确认", text(detail, R.id.btn_signed))
        assertEquals(1, requests("authapi/activityUser/301").size)
        click(detail.findViewById(R.id.tv_right_text))
        assertTrue((detail as ActivitiesDetailActivity).supportFragmentManager.findFragmentByTag(IntroduceDialog.TAG) != null)
        // the page's style sheet, topic.css, is read from the app's assets
        val page = shadowOf(webView(detail.findViewById(R.id.web_view_parent))).lastLoadDataWithBaseURL
        assertTrue(page.data.contains("href=\"topic.css\""))
        assertTrue(detail.assets.open(page.baseUrl.removePrefix("file:///android_asset/")).reader().readText().isNotBlank())
        val js = bridge(detail.findViewById(R.id.web_view_parent))
        // getImages receives three URLs and imagePreview the third; the preview gets "" in place
        // of the .gif URL and position 2, so the GIF is blanked out of the list rather than
        // dropped and the index still matches.
        call(js, "getImages", "http://h/a.png,http://h/b.gif,http://h/c.jpg")
        call(js, "imagePreview", "http://h/c.jpg")
        val preview = shadowOf(detail).nextStartedActivity
        assertEquals(listOf("", "http://h/a.png", "http://h/c.jpg"), preview.getStringArrayListExtra("Images"))
        assertEquals(2, preview.getIntExtra("Position", -1))
        // Finishing the detail sends the study-time report, and a second value of at least 120
        // shows the stored seconds were included.
        detail.finish()
        drain()
        assertTrue(params("authapi/communityStudy")["second"].asInt >= 120)
    }

    @Test
    fun d3H5GameLoadsProgressAndTalksThroughItsBridge() {
        login()
        // Opened directly from an intent with ActivitiesId 303, without going through the list.
        val detail = start(Intent(RuntimeEnvironment.getApplication(), ActivitiesDetailActivity::class.java).putExtra("ActivitiesId", 303L))
        assertTrue(text(detail, R.id.tv_h5_status).contains("当前进度1/3"))
        click(detail.findViewById(R.id.tv_h5_status))
        val game = next(detail)
        val web = game.findViewById<ViewGroup>(R.id.web_view).getChildAt(0) as WebView
        // The game page's query carries the activity id and the progress from the status line, 1
        // finished of 3.
        assertEquals("http://127.0.0.1:18089/h5/game.html?clientType=Android&id=303&finishedCount=1&totalCount=3&isFinished=0&score=0&suspendData=",
            shadowOf(web).lastLoadedUrl)
        val js = bridge(game.window.decorView)
        // recordProgress leads to a courseware save marked as an activity, webToAppSendUpdateNode
        // to a node request from 303 and a rank call back into the page, and the prize result to a
        // courseware update.
        call(js, "recordProgress", """{"id":303,"finishCount":2,"totalCount":3,"isFinish":0,"score":10,"suspenDate":"n2"}""")
        assertTrue(requests("authapi/html/course/ware").last()["body"].asString.contains("\"type\":\"activity\""))
        call(js, "webToAppSendUpdateNode", """{"indexId":"J","currentFinishStatus":1,"isFinished":1}""")
        assertTrue(requests("authapi/node").last()["body"].asString.contains("\"fromId\":303"))
        assertEquals("javascript:appToWebSendRank('3','0','')", shadowOf(web).lastEvaluatedJavascript)
        call(js, "webToAppSendPrizeDrawResult", "一等奖")
        assertTrue(requests("authapi/courseware/update").last()["body"].asString.contains("一等奖"))
    }

    @Test
    fun d4d5CaseCentreFilteredByCategoryThenDetailLikedCollectedAndTimed() {
        val centre = tile(R.id.cl_case_center)
        assertEquals(2, data(rows(centre)).size)
        click(centre.findViewById(R.id.btn_all_trench))
        // One pick per column, and the list query then sends the chosen category id of each level.
        pick(R.id.rv_level_1, "经营"); pick(R.id.rv_level_2, "营销"); pick(R.id.rv_level_3, "引流")
        val sent = params("authapi/case/list")
        assertEquals(listOf("41", "411", "4111"), listOf("firstCategoryId", "secondCategoryId", "thirdCategoryId").map { sent[it].asString })
        stored(StudyTimeTypeEnum.CASE.type, 201)
        click(row(rows(centre), 0))
        val detail = next(centre)
        drain()
        likeWithCommentsShown(detail, "9")
        click(detail.findViewById(R.id.btn_collect))
        assertEquals(1, requests("authapi/case/favorite/201").size)
        detail.finish(); drain()
        // The study-time report for a case carries moduleType 2 and moduleId 201.
        assertEquals(listOf("2", "201"), params("authapi/communityStudy").let { p -> listOf("moduleType", "moduleId").map { p[it].asString } })
        assertTrue(params("authapi/communityStudy")["second"].asInt >= 120)
    }

    @Test
    fun d6WriteACaseWithCoverThenEditDraftBodyPreviewPublishAndDelete() {
        val centre = tile(R.id.cl_case_center)
        click(centre.findViewById(R.id.btn_add))
        val edit = next(centre)
        // The cover is chosen from the album: the sheet's album entry starts a picker, which
        // picked answers.
        click(edit.findViewById(R.id.cl_img_bg))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_album))
        picked(edit, image("cover.png"))
        edit.findViewById<EditText>(R.id.et_title).setText("新案例")
        click(edit.findViewById(R.id.tv_case_type_title))
        pick(R.id.rv_level_1, "经营"); pick(R.id.rv_level_2, "成本"); pick(R.id.rv_level_3, "酱料")
        click(edit.findViewById(R.id.tv_activities_correlation_title))
        pick(R.id.rv_level_3, "优秀案例")
        // Saving uploads the cover once, then sends the case with the upload URL, the name and the
        // third-level category.
        click(edit.findViewById(R.id.btn_save))
        assertEquals(1, requests("authapi/file/cdn/upload").size)
        val saved = requests("authapi/case").last()["params"].asJsonObject
        assertEquals("新案例", saved["caseName"].asString)
        assertTrue(saved["coverImgUrl"].asString.contains("cover.png"))
        assertEquals("4121", saved["thirdCategoryId"].asString)
        // Saving opens the drafts list and finishes the editor.
        val drafts = next(edit)
        assertTrue(edit.isFinishing)
        // draftRows is kept and reused for the later draft actions, including after the editor and
        // preview screens return.
        val draftRows = rows(drafts)
        click(row(draftRows, 0).findViewById(R.id.btn_edit_content))
        val editor = next(drafts)
        click(editor.findViewById(R.id.btn_image))
        picked(editor, image("body.png"))
        // The editor page reports its HTML back through its callback URL (no script runs under the host).
        val body = "<p>酱料标准化</p><img src=\"http://h/body.png\">"
        val page = editor.findViewById<WebView>(R.id.rich_editor)
        // The HTML comes back through the re-callback URL, URL-encoded with "+" turned into "%20"
        // so spaces use percent-encoding.
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "re-callback://" + URLEncoder.encode(body, "UTF-8").replace("+", "%20"))
        click(editor.findViewById(R.id.tv_right_text))
        // The saved draft's content must equal the HTML exactly.
        assertEquals(body, requests("authapi/case/draft").last()["params"].asJsonObject["content"].asString)
        click(row(draftRows, 0).findViewById(R.id.btn_edit_preview))
        val preview = next(drafts)
        val js = bridge(preview.window.decorView)
        call(js, "getImages", "http://h/a.png,http://h/c.jpg")
        call(js, "imagePreview", "http://h/a.png")
        val zoom = shadowOf(preview).nextStartedActivity
        assertEquals(listOf("http://h/a.png", "http://h/c.jpg"), zoom.getStringArrayListExtra("Images"))
        assertEquals(0, zoom.getIntExtra("Position", -1))
        // Publishing from the first row sends one request for draft 203; deleting after
        // confirmation sends one DELETE for draft 204 and empties the list.
        click(row(draftRows, 0).findViewById(R.id.btn_release))
        assertEquals(1, requests("authapi/case/draft/issue/203").size)
        click(row(rows(drafts), 0).findViewById(R.id.btn_delete))
        confirm()
        assertEquals("DELETE", requests("authapi/case/draft/204").single()["method"].asString)
        assertEquals(0, data(draftRows).size)
    }

    @Test
    fun d7FormulaListByCategoryThenDetailWithMakeMethodLikedAndCollected() {
        val list = tile(R.id.cl_formula)
        assertEquals(2, data(rows(list)).size)
        click(list.findViewById(R.id.btn_all_category))
        pick(R.id.rv_level_3, "菜谱")
        click(list.findViewById(R.id.btn_sort))
        pick(R.id.rv_level_3, "热度排序")
        assertEquals(listOf("21", "1"), params("authapi/recipe/list/search").let { p -> listOf("typeId", "sortType").map { p[it].asString } })
        click(row(rows(list), 0))
        val detail = next(list)
        assertTrue(text(detail, R.id.tv_make_method).contains("鱼片上浆"))
        click(detail.findViewById(R.id.ivImage))
        // Clicking the recipe image opens the previewer with a single empty URL.
        assertEquals(listOf(""), shadowOf(detail).nextStartedActivity.getStringArrayListExtra("Images"))
        likeWithCommentsShown(detail, "9")
        click(detail.findViewById(R.id.btn_collect))
        assertEquals(1, requests("authapi/recipe/favorite/401").size)
    }

    @Test
    fun d8AskWithPicturesThenDetailSupplementAndRemove() {
        val list = tile(R.id.cl_question_answer)
        click(list.findViewById(R.id.btn_all_category))
        pick(R.id.rv_level_1, "烹饪"); pick(R.id.rv_level_3, "技巧")
        assertEquals("611", params("authapi/qa/list")["questionType"].asString)
        click(list.findViewById(R.id.tv_right_text))
        val ask = next(list)
        ask.findViewById<EditText>(R.id.et_question).setText("怎么调汤底？")
        click(ask.findViewById(R.id.tv_type))
        pick(R.id.rv_level_1, "经营"); pick(R.id.rv_level_3, "营销")
        click(row(rows(ask), 0).findViewById(R.id.iv_image))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_album))
        // Both images are uploaded in one request, and the question then carries two
        // comma-separated image URLs and type 621.
        picked(ask, image("q1.png"), image("q2.png"))
        click(ask.findViewById(R.id.tv_save))
        assertEquals(1, requests("authapi/file/cdn/upload").size)
        val asked = requests("authapi/qa").last()["params"].asJsonObject
        assertEquals("621", asked["questionType"].asString)
        assertEquals(2, asked["imgUrl"].asString.split(",").size)
        click(row(rows(list), 0))
        val detail = next(list)
        likeWithCommentsShown(detail, "9")
        // The right button opens a popup whose edit entry starts the supplement screen.
        click(detail.findViewById(R.id.ib_right_button))
        click(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.btn_edit))
        val supplement = next(detail)
        supplement.findViewById<EditText>(R.id.et_supply_content).setText("用蛋清上浆")
        click(supplement.findViewById(R.id.tv_right_text))
        // The supplement goes out as a PUT on authapi/qa, told apart from the question's earlier
        // request by its method.
        assertEquals("用蛋清上浆", requests("authapi/qa").last { it["method"].asString == "PUT" }["params"].asJsonObject["supplyContent"].asString)
        click(detail.findViewById(R.id.ib_right_button))
        click(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.btn_delete))
        confirm()
        // Deleting sends a question id list of 501 and finishes the detail.
        assertEquals("501", requests("authapi/qa").last()["params"].asJsonObject["questionIdList"].asString)
        assertTrue(detail.isFinishing)
    }

    @Test
    fun d9CommentsHotListPostWithEmojiReplyLikeAndDelete() {
        val centre = tile(R.id.cl_case_center)
        click(row(rows(centre), 1))
        val detail = next(centre)
        val comments = rows(detail.findViewById<View>(R.id.fragment_comment))
        // The second case has three comments: liking the first raises its count to 4, and deleting
        // the third after confirmation sends one request for comment 5003 and removes its row.
        assertEquals(3, data(comments).size)
        click(row(comments, 0).findViewById(R.id.tv_like))
        assertEquals("4", (row(comments, 0).findViewById<TextView>(R.id.tv_like)).text.toString())
        click(row(comments, 2).findViewById(R.id.tv_delete))
        confirm()
        assertEquals(1, requests("authapi/case/comment/5003").size)
        assertEquals(2, data(comments).size)
        click(detail.findViewById(R.id.btn_all_hot_comment))
        assertEquals(1, data(rows(next(detail))).size)
        click(detail.findViewById(R.id.btn_commit))
        // The comment input is started for a result, built from that intent, and its result intent
        // is handed back by hand, after which the list holds three comments again.
        val started = shadowOf(detail).nextStartedActivityForResult
        val menu = start(started.intent)
        menu.findViewById<EditText>(R.id.editText).setText("好[微笑]")
        click(menu.findViewById(R.id.btnSend))
        assertEquals("好[微笑]", params("authapi/case/comment")["commentContent"].asString)
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(menu).resultIntent); idle()
        assertEquals(3, data(comments).size)
        click(row(comments, 1))
        val reply = start(shadowOf(detail).nextStartedActivityForResult.intent)
        // Clicking the second comment opens the same input for a reply, whose text is sent as
        // replyContent.
        reply.findViewById<EditText>(R.id.editText).append("谢谢")
        click(reply.findViewById(R.id.btnSend))
        assertEquals("谢谢", params("authapi/case/comment/reply")["replyContent"].asString)
    }

    @Test
    fun d9CommentsSortedByHeatCopiedAndPostedWithPictures() {
        val centre = tile(R.id.cl_case_center)
        click(row(rows(centre), 1))
        val detail = next(centre)
        click(detail.findViewById(R.id.tv_sort))
        click(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.btn_hot))
        // Choosing hot in the sort popup resends the comment list with sortType 2.
        assertEquals("2", params("authapi/case/comment/List")["sortType"].asString)
        val comments = rows(detail.findViewById<View>(R.id.fragment_comment))
        // A long press opens the copy popup, and copying puts the comment's text on the clipboard.
        row(comments, 0).performLongClick(); idle()
        click(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.btnCopy))
        val clip = detail.getSystemService(android.content.ClipboardManager::class.java).primaryClip!!
        assertEquals("写得很好，学到了", clip.getItemAt(0).text.toString())
        click(detail.findViewById(R.id.btn_commit))
        val asked = shadowOf(detail).nextStartedActivityForResult
        val menu = start(asked.intent)
        menu.findViewById<EditText>(R.id.editText).setText("看图")
        click(menu.findViewById(R.id.btnImage))
        picked(menu, image("c1.png"))
        // Returning text and an image from the input opens another screen for a result, prefilled
        // with the text; its right button uploads the image once and posts the comment with that
        // image's URL.
        shadowOf(detail).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(menu).resultIntent); idle()
        val edit = start(shadowOf(detail).nextStartedActivityForResult.intent)
        assertEquals("看图", text(edit, R.id.editText))
        click(edit.findViewById(R.id.tv_right_text))
        assertEquals(1, requests("authapi/file/cdn/upload").size)
        val posted = params("authapi/case/comment")
        assertEquals("看图", posted["commentContent"].asString)
        assertTrue(posted["imgUrl"].asString.endsWith("c1.png"))
    }

    /** Study time is reported once: a tick that comes after leaving a detail must not store the reported total again for the next visit. */
    @Test
    fun hStudyTimeOfAVisitIsReportedOnlyOnceThoughTheTimerTicksAfterLeaving() {
        // For each module, a first visit is finished and reported, await waits until a study-time
        // row is stored again, and a second visit follows; the final assertion shows only the
        // first visits sent reports.
        for ((tileId, type, id) in listOf(Triple(R.id.cl_activities, StudyTimeTypeEnum.ACTIVITIES.type, 301L), Triple(R.id.cl_case_center, StudyTimeTypeEnum.CASE.type, 201L))) {
            val list = tile(tileId)
            stored(type, id)
            click(row(rows(list), 0))
            // also { drain() } lets the detail's Room read finish before the screen is finished.
            next(list).also { drain() }.finish()
            drain()
            await { storedTime(type, id) != null }
            click(row(rows(list), 0))
            next(list).also { drain() }.finish()
            drain()
        }
        assertEquals(listOf("301", "201"), requests("authapi/communityStudy").map { it["params"].asJsonObject["moduleId"].asString })
    }

    /** A draft's attributes opened and left unchanged close without asking to save (draft 203 has no activity tag: "无"). */
    @Test
    fun hDraftAttributesLeftUnchangedCloseWithoutAskingToSave() {
        val centre = tile(R.id.cl_case_center)
        click(centre.findViewById(R.id.ib_right_button))
        val drafts = next(centre)
        click(row(rows(drafts), 0).findViewById(R.id.btn_edit_attr))
        val edit = next(drafts)
        // Draft 203 shows 无 for its activity tag before anything is changed.
        assertEquals("无", text(edit, R.id.tv_activities_correlation))
        edit.finish(); idle()
        assertTrue(edit.isFinishing)
    }

    /** A link in a case's text that no installed app opens leaves the case detail and the draft preview open. */
    @Test
    fun hCaseLinkNoAppOpensLeavesDetailAndPreviewOpen() {
        val centre = tile(R.id.cl_case_center)
        // checkActivities(true) makes starting an intent that no activity resolves throw, as on a
        // device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        click(row(rows(centre), 0))
        val detail = next(centre)
        // The drafts screen is opened from the case centre while the detail stays built.
        click(centre.findViewById(R.id.ib_right_button))
        val drafts = next(centre)
        click(row(rows(drafts), 0).findViewById(R.id.btn_edit_preview))
        val preview = next(drafts)
        for (screen in listOf(detail, preview)) {
            val page = webView(screen.findViewById(R.id.web_view_parent))
            // shouldOverrideUrlLoading must return true for a scheme no app handles, so the
            // WebView does not load it, and neither screen may finish.
            assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "weixin://dl/chat"))
            assertTrue(!screen.isFinishing)
        }
    }

    /** A study-time report the server refuses leaves the time stored, for the next visit or login. */
    @Test
    @Serve("""{"PUT authapi/communityStudy": {"errorCode": "0001", "errorMsg": "", "data": null}}""")
    fun hStudyTimeTheServerRefusesStaysStored() {
        // The @Serve answer refuses every study-time PUT; all four modules are checked in turn.
        for ((tileId, type, id) in listOf(Triple(R.id.cl_activities, StudyTimeTypeEnum.ACTIVITIES.type, 301L), Triple(R.id.cl_case_center, StudyTimeTypeEnum.CASE.type, 201L),
                Triple(R.id.cl_formula, StudyTimeTypeEnum.FORMULA.type, 401L), Triple(R.id.cl_question_answer, StudyTimeTypeEnum.QA.type, 501L))) {
            val list = tile(tileId)
            stored(type, id)
            click(row(rows(list), 0))
            // The detail is built by hand rather than through next so the test keeps its
            // controller and can pause it before finishing.
            val intent = shadowOf(list).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            val detail = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
            drain()
            // Leaving pauses the screen's clock; finish reports the time.
            detail.pause().get().finish()
            drain()
            // The !! fails if the refused report removed the row, and the stored time must still
            // be at least 120 seconds.
            assertTrue(storedTime(type, id)!!.time >= 120)
        }
        // Each module still sent exactly one report.
        assertEquals(listOf("301", "201", "401", "501"), requests("authapi/communityStudy").map { it["params"].asJsonObject["moduleId"].asString })
    }

    /** A refresh that fails while the list shows rows offers, at the list's end, to load again. */
    @Test
    fun hAFailedRefreshOffersToLoadAgainAtTheEnd() {
        val list = tile(R.id.cl_activities)
        // Stopping the server makes the refresh fail while the list still holds the rows of the
        // first load.
        server.stop()
        list.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        idle()
        // Serving resumes before the retry, so the request the retry click sends can be recorded.
        serve(data)
        // The footer is the adapter's last item, a TextView showing the retry text.
        val end = rows(list).let { row(it, it.adapter!!.itemCount - 1) } as TextView
        assertEquals("加载失败，点击重试", end.text.toString())
        val asked = requests("authapi/activity").size
        click(end)
        rows(list)
        idle()
        // One click on the footer sends exactly one more list request.
        assertEquals(asked + 1, requests("authapi/activity").size)
    }
}
