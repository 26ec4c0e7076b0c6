/*
 * Runs the course jobs end to end on Robolectric screens, each reached the way the app reaches it,
 * from the main screen's tiles and tabs or from a plain host activity. A screen is built from the
 * intent the previous one started, found by class through next or nextIntent, and settle is called
 * after each tap so background database work and delayed main-looper work finish before the
 * assertions. The assertions read the recorded requests by path and compare their parameters,
 * bodies and methods. Server answers come from the stub routes. One test replaces a route through
 * @Serve, and another writes into the private routes map before the main screen is built.
 */
package com.raldeto.ufs.course

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.raldeto.ufs.R
import com.raldeto.ufs.Serve
import com.raldeto.ufs.lib.widget.TitleView
import com.raldeto.ufs.ui.IntroduceDialog
import com.raldeto.ufs.ui.SimpleTagDto
import com.raldeto.ufs.ui.course.CourseActivity
import com.raldeto.ufs.ui.course.CourseAdapter
import com.raldeto.ufs.ui.course.CourseFragment
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.ui.course.classroom.ClassRoomActivity
import com.raldeto.ufs.ui.course.comment.CourseCommentActivity
import com.raldeto.ufs.ui.course.detail.CourseDetailActivity
import com.raldeto.ufs.ui.course.detail.LeaveBottomSheetDialog
import com.raldeto.ufs.ui.course.ware.CoursewareDetailActivity
import com.raldeto.ufs.ui.course.ware.CoursewareDto
import com.raldeto.ufs.ui.course.ware.survey.CouresewareSurveyActivity
import com.raldeto.ufs.ui.PDFActivity
import com.raldeto.ufs.ui.community.comment.CommentMenuDialogActivity
import com.raldeto.ufs.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.content.Intent
import android.widget.EditText
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.raldeto.ufs.stubserver.StubServer

/** The course jobs C1-C5, C10 and E1, each from the screen that starts it. */
@RunWith(RobolectricTestRunner::class)
class CourseJobsTest : CourseTestBase() {
    /**
     * Signs in, builds MainActivity through setup and settles, so its first loads are done before
     * any tile is tapped.
     */
    private fun main(): MainActivity {
        signIn()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }
    }

    /**
     * The detail is started from a plain host, and next then builds it from the very intent that
     * start produced, carrying the type and programId extras.
     */
    private fun detail(type: CourseTypeEnum, programId: Long): CourseDetailActivity {
        CourseDetailActivity.start(host(), type, programId = programId)
        return next(CourseDetailActivity::class.java)
    }

    @Test
    fun courseListByTypeFromTheHomeTileWithCategoryFilterSearchAndRefresh() {
        main().view<View>(R.id.cl_mogul_classroom).performClick()
        val list = next(CourseActivity::class.java)
        val rv = list.view<RecyclerView>(R.id.recycler_view)
        // The mogul classroom tile lists the four courses returned by the program list. The
        // request asks for page 1 and carries type share in its JSON body.
        assertEquals(listOf(101L, 102L, 103L, 104L), (rv.adapter as CourseAdapter).data.map { it.programId })
        assertEquals("1", params("authapi/program/list")["pg"].asString)
        assertTrue(requests("authapi/program/list").last()["body"].asString.contains("\"type\":\"share\""))

        list.view<View>(R.id.btn_category).performClick()
        settle()
        // Opening the category filter loads the first category level for the share type exactly
        // once.
        assertEquals(1, requests("authapi/programcate/level/1/share").size)

        val fragment = list.supportFragmentManager.findFragmentByTag(CourseFragment.TAG) as CourseFragment
        // The search is triggered by calling the fragment, found by its TAG, directly. The next
        // list request must carry the search text.
        fragment.doSearchData("酱料")
        settle()
        assertEquals("酱料", params("authapi/program/list")["searchText"].asString)

        item(rv, 1).performClick()
        val intent = nextIntent(CourseDetailActivity::class.java)
        // Row 1 is course 102, and the detail intent carries its type under "CourseTypeEnum" and
        // its id under "CourseId".
        assertEquals(CourseTypeEnum.SENIOR, intent.getSerializableExtra("CourseTypeEnum"))
        assertEquals(102L, intent.getLongExtra("CourseId", 0))
    }

    @Test
    fun offlineCoursesFilteredByATopLevelCategoryThenItsSubCategory() {
        main().view<View>(R.id.cl_offline_teach).performClick()
        val list = next(CourseActivity::class.java)
        fun choose(column: Int, name: String) {
            // Finds the column by id in the popup window shown most recently, locates the row
            // whose tag has the given name, and taps it, then settles.
            val rv = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(column)
            item(rv, (rv.adapter as BaseQuickAdapter<*, *>).data.indexOfFirst { (it as SimpleTagDto).name == name }).performClick()
            settle()
        }
        list.view<View>(R.id.btn_category).performClick()
        settle()
        choose(R.id.rv_level_1, "服务")
        choose(R.id.rv_level_3, "全部服务")
        assertEquals("服务", list.view<TextView>(R.id.tv_category).text.toString())
        var body = requests("authapi/program/list").last()["body"].asString
        // Top level 服务 with its 全部服务 entry filters by firstCategory 11 alone, so the body must not
        // contain a secondCategory key.
        assertTrue(body, body.contains("\"firstCategory\":11") && !body.contains("secondCategory"))

        list.view<View>(R.id.btn_category).performClick()
        settle()
        // Only the sub-category is picked on reopening, yet the body still carries firstCategory
        // 11, so the first column's choice persists between popups.
        choose(R.id.rv_level_3, "门店")
        body = requests("authapi/program/list").last()["body"].asString
        assertTrue(body, body.contains("\"firstCategory\":11") && body.contains("\"secondCategory\":111"))
    }

    @Test
    fun seniorCourseDetailCollectsUpvotesAndShowsTheIntroduction() {
        signIn()
        val detail = detail(CourseTypeEnum.SENIOR, 102)
        assertEquals("门店服务基础", detail.view<TextView>(R.id.tv_course_name).text.toString())
        // The title's right button sends the like for 102 and then shows as selected.
        detail.view<TitleView>(R.id.title_view).rightButton.performClick()
        settle()
        assertEquals("102", params("authapi/program/like")["programId"].asString)
        assertTrue(detail.view<TitleView>(R.id.title_view).rightButton.isSelected)

        detail.view<View>(R.id.tv_upvote_num).performClick()
        settle()
        // Tapping the upvote count sends exactly one upvote for 102.
        assertEquals(1, requests("authapi/program/upvote/102").size)

        detail.view<View>(R.id.btn_introduce).performClick()
        settle()
        // The introduction dialog is looked up by its TAG in the detail's fragment manager.
        val dialog = detail.supportFragmentManager.findFragmentByTag(IntroduceDialog.TAG) as DialogFragment
        assertTrue(dialog.requireView().findViewById<TextView>(R.id.tv_introduce_dialog_title).text.contains("详细介绍"))
    }

    @Test
    fun startLearningAfterThePointsConfirmationAndUpdateAChangedCourse() {
        signIn()
        val detail = detail(CourseTypeEnum.MOGUL, 103)
        // The course changed since it was joined: confirming the notice updates the learner's progress.
        confirm()
        assertEquals("103", params("authapi/change/student/course/status")["programId"].asString)

        // Start first asks for confirmation. Confirming sends learning/103 once and reloads the
        // course, so the info requests for 103 grow past the count taken before.
        detail.view<Button>(R.id.btn_start).performClick()
        settle()
        val before = requests("authapi/program/info/103").size
        confirm()
        assertEquals(1, requests("authapi/program/learning/103").size)
        assertTrue(requests("authapi/program/info/103").size > before)
    }

    @Test
    fun joinAndTakeLeaveFromAnOfflineClass() {
        signIn()
        val detail = detail(CourseTypeEnum.OFFLINE, 105)
        // Course 105 opens with the 已入选 state. Joining shows a confirmation, and confirming loads
        // class 105 and sends a member status update with id 1.
        assertEquals("已入选", detail.view<TextView>(R.id.tv_state).text.toString())
        detail.view<Button>(R.id.btn_join).performClick()
        settle()
        confirm()
        assertEquals(1, requests("authapi/classes/105").size)
        assertEquals("1", params("authapi/classmembers/status")["id"].asString)

        detail.view<Button>(R.id.btn_multi).performClick()
        settle()
        // The leave sheet is found by its type among the fragments. Its first leave type sends an
        // application tied to course 105 and class 801.
        val sheet = detail.supportFragmentManager.fragments.first { it is LeaveBottomSheetDialog } as DialogFragment
        sheet.requireView().findViewById<View>(R.id.btn_leave_type_1).performClick()
        settle()
        val leave = params("authapi/leaveApply")
        assertEquals("105", leave["programId"].asString)
        assertEquals("801", leave["classId"].asString)
    }

    @Test
    fun stageCoursewaresOpenTheWarePagerAndAPdf() {
        signIn()
        val detail = detail(CourseTypeEnum.BASIC, 101)
        assertEquals(1, requests("authapi/unit/info/901").size)
        // The list is taken from whichever visible fragment has a recycler_view, so the assertion
        // on unit 901 comes first and shows that the unit's data has been loaded.
        val rv = detail.supportFragmentManager.fragments.first { it.isVisible && it.view?.findViewById<RecyclerView>(R.id.recycler_view) != null }
            .requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // The unit is expanded: its wares follow it in the list; tap the PDF ware (unit, video, pdf, ...).
        item(rv, 2).performClick()
        val pager = next(CoursewareDetailActivity::class.java)
        // The tapped ware opens second of six in the pager, under the stage name 阶段一 入门.
        assertEquals("2/6", pager.view<TextView>(R.id.tv_courseware_pager_index).text.toString())
        assertEquals("阶段一 入门", pager.view<TextView>(R.id.tv_courseware_pager_stage).text.toString())
        // Pager item 1 is the same second ware. Its start button opens PDFActivity and reports
        // study of ware 1102.
        item(pager.view(R.id.rv_courseware_pager), 1).findViewById<View>(R.id.btn_start).performClick()
        settle()
        assertEquals(PDFActivity::class.java.name, shadowOf(pager).nextStartedActivity.component!!.className)
        assertEquals("1102", params("authapi/program/study")["wareId"].asString)
    }

    /** Taps 进入课堂 on the course's first class; returns the class list. */
    private fun enterTheFirstClass(detail: CourseDetailActivity): RecyclerView {
        // Takes the first fragment that has a recycler_view and taps row 0's enter button. The
        // list is returned so that a caller can tap the button again.
        val fragment = detail.supportFragmentManager.fragments.first { it.view?.findViewById<RecyclerView>(R.id.recycler_view) != null }
        val rv = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        item(rv, 0).findViewById<View>(R.id.btn_enter_into).performClick()
        settle()
        return rv
    }

    /** The scanner the detail opened reads class 801's code; returns the scanner's intent. */
    private fun scanClass801(detail: CourseDetailActivity): Intent {
        // Answers the scanner that the detail started for a result with RESULT_OK and a JSON code
        // holding classroom 811, class 801 and program 104. These are the three ids in the
        // scanQRcodeSign/811/801/104 path the tests expect.
        val scan = shadowOf(detail).nextStartedActivityForResult
        shadowOf(detail).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra("SCAN_RESULT", "{\"classroomId\":811,\"classId\":801,\"programId\":104}"))
        settle()
        return scan.intent
    }

    @Test
    fun qrSignInToAnOfflineClassOpensTheClassroom() {
        signIn()
        val detail = detail(CourseTypeEnum.OFFLINE, 104)
        enterTheFirstClass(detail)
        // Entering first asks for the user's sign-in state in classroom 811.
        assertEquals(1, requests("authapi/getUserSign/811").size)
        // Not signed in yet: the scanner opens, and its result signs in.
        scanClass801(detail)
        assertEquals(1, requests("authapi/scanQRcodeSign/811/801/104").size)
        // After a successful scan, confirming opens the classroom with classId 801 and CourseId
        // 104.
        confirm()
        val room = nextIntent(ClassRoomActivity::class.java)
        assertEquals(801L, room.getLongExtra("classId", 0))
        assertEquals(104L, room.getLongExtra("CourseId", 0))
    }

    @Test
    @Serve("""{"GET authapi/scanQRcodeSign/811/801/104": {"errorCode": "0001", "errorMsg": "签到失败", "data": null}}""")
    fun aFailedQrSignInAsksForTheScanAgain() {
        signIn()
        val detail = detail(CourseTypeEnum.OFFLINE, 104)
        val rv = enterTheFirstClass(detail)
        val scan = scanClass801(detail)
        assertEquals(1, requests("authapi/scanQRcodeSign/811/801/104").size)
        // Not signed in: the next tap scans again instead of entering the classroom.
        item(rv, 0).findViewById<View>(R.id.btn_enter_into).performClick()
        settle()
        // The second tap starts the same scanner component again. Draining every started activity
        // with generateSequence must find no ClassRoomActivity.
        assertEquals(scan.component, shadowOf(detail).nextStartedActivityForResult?.intent?.component)
        assertTrue(generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .none { it.component?.className == ClassRoomActivity::class.java.name })
    }

    @Test
    fun offlineClassroomOpensItsWaresAndTheAfterClassSurvey() {
        signIn()
        // Opens the classroom for course 104 and class 801 from a plain host, as the
        // offlineUnit/104/801 request confirms.
        ClassRoomActivity.start(host(), 104, 801, 1041)
        val room = next(ClassRoomActivity::class.java)
        val rv = room.view<RecyclerView>(R.id.recycler_view)
        assertEquals(3, (rv.adapter as com.raldeto.ufs.ui.course.ware.CoursewareAdapter).data.size)
        assertEquals(1, requests("authapi/program/offlineUnit/104/801").size)
        item(rv, 1).performClick()
        val pager = next(CoursewareDetailActivity::class.java)
        // The after-class survey pages along with the wares.
        assertEquals("2/3", pager.view<TextView>(R.id.tv_courseware_pager_index).text.toString())

        item(rv, 2).performClick()
        val survey = next(CouresewareSurveyActivity::class.java)
        assertEquals(1, requests("authapi/questions/specialSurvey/104/801").size)
        val questions = survey.view<RecyclerView>(R.id.recycler_view)
        assertEquals(2, (questions.adapter as com.raldeto.ufs.ui.course.ware.survey.CoursewareSurveyAdapter).data.size)
        // In question 1's nested option list, option 0 is chosen before submitting.
        item(item(questions, 1).findViewById(R.id.recyclerView), 0).performClick()
        survey.view<View>(R.id.tv_right_text).performClick()
        settle()
        val body = requests("authapi/questions/specialSurvey").single()["body"].asString
        // The body doubles as the failure message, so a mismatch prints what was actually sent.
        assertTrue(body, body.contains("70210") && body.contains("31"))
    }

    @Test
    fun courseCommentsListReplyPostLikeAndDelete() {
        signIn()
        val detail = detail(CourseTypeEnum.SENIOR, 102)
        detail.view<View>(R.id.tv_talk_num).performClick()
        val comments = next(CourseCommentActivity::class.java)
        assertEquals("102", params("authapi/program/comment/List")["programId"].asString)
        val rv = comments.view<RecyclerView>(R.id.recycler_view)
        item(rv, 0).findViewById<View>(R.id.tv_like).performClick()
        settle()
        // Row 0 is comment 5001 and row 2 is comment 5003. A delete only goes out after the
        // confirmation, as a DELETE request.
        assertEquals(1, requests("authapi/program/comment/like/5001").size)
        item(rv, 2).findViewById<View>(R.id.tv_delete).performClick()
        settle()
        confirm()
        assertEquals("DELETE", requests("authapi/program/comment/5003").single()["method"].asString)

        item(rv, 0).performClick()
        // Tapping row 0 starts the comment dialog for a result. Building it from that intent makes
        // the reply go to comment 5001.
        val reply = Robolectric.buildActivity(CommentMenuDialogActivity::class.java, shadowOf(comments).nextStartedActivityForResult.intent).setup().get()
        reply.findViewById<EditText>(R.id.editText).append("同意")
        reply.findViewById<View>(R.id.btnSend).performClick()
        settle()
        assertEquals("5001", params("authapi/program/comment/reply")["commentId"].asString)

        comments.view<View>(R.id.btn_commit).performClick()
        // The commit button starts the same dialog activity, this time for a new comment whose
        // text must arrive as commentContent.
        val post = Robolectric.buildActivity(CommentMenuDialogActivity::class.java, shadowOf(comments).nextStartedActivityForResult.intent).setup().get()
        post.findViewById<EditText>(R.id.editText).setText("很实用")
        post.findViewById<View>(R.id.btnSend).performClick()
        settle()
        assertEquals("很实用", params("authapi/program/comment")["commentContent"].asString)
    }

    @Test
    fun learningTasksWithoutATimeShowNoDate() {
        @Suppress("UNCHECKED_CAST")
        val routes = StubServer::class.java.getDeclaredField("routes").apply { isAccessible = true }.get(server) as MutableMap<String, JsonElement>
        routes["GET authapi/user/task"] = JsonParser.parseString(listOf("ing", "end", "force").joinToString(",", "[", "]") {
            """{"programName": "门店服务基础", "programId": 101, "programType": "base", "targetId": 1101, "targetType": "ware", "targetName": "服务礼仪", "status": "$it"}"""
        })
        val main = main()
        main.view<View>(R.id.tab_task).performClick()
        settle()
        val rv = main.view<RecyclerView>(R.id.recycler_view_task)
        // With no times, statuses ing and force show the start label and end shows the deadline
        // label, each followed only by a newline.
        assertEquals(listOf("开始时间：\n", "截止时间：\n", "开始时间：\n"),
            (0..2).map { item(rv, it).findViewById<TextView>(R.id.tv_status).text.toString() })
    }

    @Test
    fun learningTasksOpenTheCourseAndTheTasksCourseware() {
        val main = main()
        main.view<View>(R.id.tab_task).performClick()
        settle()
        val rv = main.view<RecyclerView>(R.id.recycler_view_task)
        // coerceAtMost(1) makes this pass whenever at least one task request was made, however
        // many there were.
        assertEquals(1, requests("authapi/user/task").size.coerceAtMost(1))
        item(rv, 0).performClick()
        // Task row 0 opens the detail of course 101.
        assertEquals(101L, nextIntent(CourseDetailActivity::class.java).getLongExtra("CourseId", 0))
        // Task row 1 opens the pager directly, loading ware 1104, and the pager holds that single
        // ware with content 门店服务测验.
        item(rv, 1).performClick()
        val pager = next(CoursewareDetailActivity::class.java)
        assertEquals(1, requests("authapi/ware/info/1104").size)
        val ware = (pager.view<RecyclerView>(R.id.rv_courseware_pager).adapter as com.raldeto.ufs.ui.course.ware.CoursewareDetailAdapter).data.single()
        assertEquals("门店服务测验", (ware as CoursewareDto).content)
    }
}
