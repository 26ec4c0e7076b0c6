/*
 * Walks the coach screens end to end, starting from the home screen's star coach tile. Plans,
 * reports, pickers, progress and subordinates are each checked through views, toasts and the stub
 * server's request log. Most tests log in as coach01 through coach() and open seed plans by their
 * row in the day list. Pickers started for a result are answered by hand with receiveResult,
 * because Robolectric does not hand a finished activity's result back. Request parameters are read
 * from the last logged call to a path with param().
 */
package com.raldeto.ufs.coach

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.necer.calendar.Miui10Calendar
import com.necer.painter.InnerPainter
import com.google.gson.JsonParser
import com.raldeto.ufs.R
import com.raldeto.ufs.ServerTest
import com.raldeto.ufs.ability.click
import com.raldeto.ufs.ability.clickRow
import com.raldeto.ufs.ability.next
import com.raldeto.ufs.ability.row
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.ui.coach.CoachActivity
import com.raldeto.ufs.ui.coach.CoachSelectUserActivity
import com.raldeto.ufs.ui.coach.CreateAndEditActivity
import com.raldeto.ufs.ui.coach.customer.CoachSelectCustomerActivity
import com.raldeto.ufs.ui.coach.customer.CoachSelectMemberActivity
import com.raldeto.ufs.ui.coach.history.CoachHistoryActivity
import com.raldeto.ufs.ui.coach.progress.CoachUserProgressActivity
import com.raldeto.ufs.ui.coach.subordinate.CoachSubordinateActivity
import com.raldeto.ufs.ui.coach.team.CoachTeamActivity
import com.raldeto.ufs.ui.coach.team.CoachTeamProgressActivity
import com.raldeto.ufs.ui.coach.template.CoachTemplateActivity
import com.raldeto.ufs.ui.coach.template.CoachTemplateFormFragment
import com.raldeto.ufs.ui.coach.template.CoachTemplateInspectFragment
import com.raldeto.ufs.ui.coach.template.NumRangeInputFilter
import com.raldeto.ufs.ui.main.MainActivity
import com.raldeto.ufs.ui.search.SearchActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.joda.time.LocalDate
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/** The text fields under [view], in the order they are laid out (also for CoachRulesTest). */
fun editTexts(view: View): List<EditText> = when (view) {
    is EditText -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { editTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The coach jobs (G1-G7), from the home screen's star coach tile on. */
@RunWith(RobolectricTestRunner::class)
class CoachJobsTest : ServerTest() {
    /**
     * Formatted as yyyy-MM-dd, the way the tests expect the day list's date to be sent.
     * substring(0, 7) keeps yyyy-MM for the month list, and substring(0, 8) + "01" gives the first
     * day of the month.
     */
    private val today = TimeUtils.format(System.currentTimeMillis(), "yyyy-MM-dd")

    /**
     * idle() after opening the coach screen delivers the day and month lists before any rows are
     * read.
     */
    private fun coach(): CoachActivity {
        login("coach01", "coach123")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.click(R.id.cl_star_coach)
        val coach = main.next(CoachActivity::class.java)
        idle()
        return coach
    }

    private fun Activity.rows(id: Int = R.id.recycler_view) = findViewById<RecyclerView>(id)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * last() is used because screens ask the same path more than once, for example again after a
     * day is tapped. The newest call is the one the step under test caused.
     */
    private fun param(path: String, name: String) = requests(path).last()["params"].asJsonObject[name].asString
    /**
     * Presses the positive button of the most recent dialog, which must be an AlertDialog or the
     * cast throws.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /** Picks row [position] of the type list sheet the screen shows. */
    private fun CreateAndEditActivity.pick(position: Int) {
        idle()
        // Sheets shown earlier may still be listed among the fragments. last { it.isAdded } takes
        // the newest sheet that is still attached.
        val sheet = supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last { it.isAdded }
        sheet.requireView().findViewById<RecyclerView>(R.id.recycler_view).clickRow(position)
        idle()
    }

    /**
     * Searches depth first, in layout order, for a TextView whose first line reads "1". A day
     * cell's text may carry a second line after the number. Returns null when no cell matches.
     */
    private fun firstDay(view: View): View? = when {
        view is TextView && view.text.split("\n")[0] == "1" -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { firstDay(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /**
     * Gathers every TextView's text in layout order. EditText is a TextView, so field contents are
     * included.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun dayAndMonthPlansOfOwnCalendar() {
        val coach = coach()
        assertEquals(today, param("authapi/plan/day/plan/list", "date"))
        assertEquals(today.substring(0, 7), param("authapi/plan/month/day/list", "month"))
        // Five plans are listed for today in the seed data, and with none carried out the button
        // offers creating a day plan.
        assertEquals(5, coach.rows().adapter!!.itemCount)
        assertEquals("创建当日计划", coach.text(R.id.btn_create_plan))
        val calendar = coach.findViewById<Miui10Calendar>(R.id.calender)
        assertTrue((calendar.calendarPainter as InnerPainter).hasPoint(LocalDate("2024-06-01")))
        // a tapped day lists its plans, the month's marks stay
        val months = requests("authapi/plan/month/day/list").size
        // Tapping the first-day cell asks the day list again, and only it. The month's marks must
        // not be fetched again.
        firstDay(calendar)!!.performClick()
        idle()
        assertEquals(today.substring(0, 8) + "01", param("authapi/plan/day/plan/list", "date"))
        assertEquals(months, requests("authapi/plan/month/day/list").size)
        coach.click(R.id.btn_next)
        // LocalDate.plusMonths rolls December over into January of the next year, so the expected
        // month is right in any month.
        assertEquals(LocalDate(today).plusMonths(1).toString("yyyy-MM"), param("authapi/plan/month/day/list", "month"))
    }

    @Test
    fun createAPlanWithTypeTemplateAndCounselee() {
        val coach = coach()
        coach.click(R.id.btn_create_plan)
        val create = coach.next(CreateAndEditActivity::class.java)
        create.click(R.id.btn_right)
        // Saving with no type chosen is refused, and the toast shows the same text as the type
        // field's hint.
        assertEquals(create.findViewById<TextView>(R.id.tv_type).hint.toString(), ShadowToast.getTextOfLatestToast())
        create.click(R.id.tv_type)
        create.pick(0)
        assertEquals("业务教练", create.text(R.id.tv_type))
        create.click(R.id.tv_template)
        create.pick(0)
        // Choosing a template sends getFormwork with the id of the type picked before, 2 for the
        // first entry.
        assertEquals("2", param("authapi/typefromwork/getFormwork", "typeId"))
        create.click(R.id.tv_user)
        val select = create.next(CoachSelectUserActivity::class.java)
        idle()
        select.rows().clickRow(0)
        val picked = shadowOf(select)
        // The user picker's result is handed to CreateAndEditActivity by hand, using the picker's
        // intent as the request.
        shadowOf(create).receiveResult(select.intent, picked.resultCode, picked.resultIntent)
        assertEquals("王小明", create.text(R.id.tv_user))
        create.click(R.id.btn_right)
        idle()
        val sent = requests("authapi/plan/user").last()
        assertEquals("POST", sent["method"].asString)
        val p = sent["params"].asJsonObject
        // All four values are read as strings: the type, the template, the counselee picked in row
        // 0, and today as the coaching time.
        assertEquals(listOf("2", "3", "1001", today), listOf("planTemplateType", "planTemplateId", "counseleeId", "coachingTime").map { p[it].asString })
        assertTrue(create.isFinishing)
    }

    @Test
    fun changeAPlanNotYetCarriedOut() {
        val coach = coach()
        // Row 2 of the day list is seed plan 7003, which has not been carried out yet.
        coach.rows().clickRow(2)
        val plan = coach.next(CreateAndEditActivity::class.java)
        idle()
        // The first press only switches the plan into editing, where the same button becomes save.
        // The second press sends the PUT.
        plan.click(R.id.btn_right)
        assertEquals("保存", plan.text(R.id.btn_right))
        plan.click(R.id.btn_right)
        idle()
        val sent = requests("authapi/plan/user").last()
        assertEquals("PUT", sent["method"].asString)
        assertEquals(listOf("7003", "7"), listOf("id", "planTemplateType").map { sent["params"].asJsonObject[it].asString })
        assertTrue(plan.isFinishing)
    }

    @Test
    fun deleteAPlanNotYetCarriedOut() {
        val coach = coach()
        coach.rows().clickRow(2)
        val plan = coach.next(CreateAndEditActivity::class.java)
        idle()
        // A plan not yet carried out offers a change. Delete shows on the left button only after
        // editing has started.
        assertEquals("更改计划", plan.text(R.id.btn_right))
        plan.click(R.id.btn_right)
        assertEquals("删除", plan.text(R.id.btn_left))
        plan.click(R.id.btn_left)
        // Deleting asks for confirmation in an AlertDialog. The DELETE request goes to the path
        // carrying the plan id.
        confirm()
        idle()
        assertEquals("DELETE", requests("authapi/plan/user/7003").last()["method"].asString)
        assertTrue(plan.isFinishing)
    }

    @Test
    fun fillAndCommitACoachingReport() {
        val coach = coach()
        coach.rows().clickRow(0)
        val plan = coach.next(CreateAndEditActivity::class.java)
        idle()
        assertEquals("填写报告", plan.text(R.id.btn_right))
        plan.click(R.id.btn_right)
        val report = plan.next(CoachTemplateActivity::class.java)
        idle()
        // Opening the report loads any saved draft once.
        assertEquals(1, requests("authapi/plan/report/getDraftDetail").size)
        report.click(R.id.btn_commit)
        // Committing with empty fields is refused with a toast, and nothing is sent.
        assertEquals("还有未填写完整的项目", ShadowToast.getTextOfLatestToast())
        val list = report.rows()
        list.clickRow(0)
        // Fields are collected only from rows bound after clickRow(0) laid the list out.
        val fields = (0 until list.childCount).flatMap { editTexts(list.getChildAt(it)) }
        fields.forEach { field ->
            field.setText(if (field.filters.any { it is NumRangeInputFilter }) "4" else "拜访准备充分，沟通顺畅有效")
        }
        report.click(R.id.btn_commit)
        confirm()
        idle()
        val body = requests("authapi/plan/report/save").single()["body"].asString
        assertTrue(body, body.contains("\"pmId\":7001") && body.contains("\"average\":\"4.00\""))
        // Six fields are scored 4 each, so the average sent is 24 / 6 = 4, written with two
        // decimals as "4.00".
        assertEquals(6, Regex("\"score\":\"4\"").findAll(body).count())
        assertTrue(report.isFinishing)
    }

    @Test
    fun inspectionPicksAMemberAndFourCustomersBeforeItsReport() {
        val coach = coach()
        // Row 3 is seed plan 7004, an inspection; pressing its button opens the member picker
        // first.
        coach.rows().clickRow(3)
        val plan = coach.next(CreateAndEditActivity::class.java)
        idle()
        plan.click(R.id.btn_right)
        val member = plan.next(CoachSelectMemberActivity::class.java)
        idle()
        member.rows().clickRow(0)
        shadowOf(plan).receiveResult(member.intent, shadowOf(member).resultCode, shadowOf(member).resultIntent)
        val customers = plan.next(CoachSelectCustomerActivity::class.java)
        idle()
        assertEquals("被检查人：赵六", customers.text(R.id.tv_member))
        (0 until 3).forEach { customers.rows().row(it).findViewById<View>(R.id.iv_checked).performClick() }
        customers.click(R.id.btn_edit)
        assertEquals("请选择4个客户", ShadowToast.getTextOfLatestToast())
        customers.rows().row(3).findViewById<View>(R.id.iv_checked).performClick()
        customers.click(R.id.btn_edit)
        idle()
        val body = requests("authapi/plan/report/draft").single()["body"].asString
        // Saving the four customers posts a draft for plan 7004 that names a chosen customer. The
        // picker also asks getDataIssue2 with the sales representative's code.
        assertTrue(body, body.contains("\"pmId\":7004") && body.contains("绿波廊"))
        assertEquals("SR01", param("authapi/plan/thirty/getDataIssue2", "sRCode"))
        // The customer picker returns no data, only its result code, and the plan screen then
        // opens the report.
        shadowOf(plan).receiveResult(customers.intent, shadowOf(customers).resultCode, null)
        val report = plan.next(CoachTemplateActivity::class.java)
        idle()
        assertTrue(report.supportFragmentManager.fragments.any { it is CoachTemplateInspectFragment })
        assertEquals("7004", param("authapi/plan/report/getDraftDetail", "pmId"))
    }

    @Test
    fun superCoachingAsksWhetherAReportMayBeFilled() {
        val coach = coach()
        coach.rows().clickRow(4)
        val plan = coach.next(CreateAndEditActivity::class.java)
        idle()
        plan.click(R.id.btn_right)
        idle()
        // Before opening the report, plan 7005 asks once whether a report may be filled. The
        // report then opens with the plain form fragment.
        assertEquals(1, requests("authapi/plan/CanFillReport/7005").size)
        val report = plan.next(CoachTemplateActivity::class.java)
        idle()
        assertEquals("7005", param("authapi/plan/report/getDraftDetail", "pmId"))
        assertTrue(report.supportFragmentManager.fragments.any { it is CoachTemplateFormFragment })
    }

    @Test
    fun viewAFinishedInspection() {
        val coach = coach()
        coach.rows().clickRow(1)
        val plan = coach.next(CreateAndEditActivity::class.java)
        idle()
        assertEquals("查看辅导", plan.text(R.id.btn_right))
        plan.click(R.id.btn_right)
        // The inspect form asks for the report before it shows the bare template, and counts on the answer
        // coming later: the request waits on its own thread until the template is shown.
        val net = Executors.newSingleThreadExecutor()
        val gate = CountDownLatch(1)
        net.submit { gate.await() }
        RxJavaPlugins.setNewThreadSchedulerHandler { Schedulers.from(net) }
        val report = plan.next(CoachTemplateActivity::class.java)
        gate.countDown()
        net.submit {}.get()
        net.shutdown()
        idle()
        assertEquals("7002", param("authapi/plan/report/getDetail", "pmId"))
        assertEquals(View.GONE, report.findViewById<View>(R.id.btn_commit).visibility)
        val list = report.rows()
        // The finished report shows 15 rows. Their texts must include the scored customer line,
        // two product names and a number from the saved report.
        assertEquals(15, list.adapter!!.itemCount)
        val shown = (0 until 15).flatMap { texts(list.row(it)) }
        assertTrue(shown.toString(), shown.containsAll(listOf("客户名称(满分4分):和平饭店", "浓汤宝", "鸡粉", "9")))
    }

    @Test
    fun aCounseleeOpensACoachingFinishedSinceTheDayWasListed() {
        // Logs in as the counselee sales01, who opens the same coach screen without coach().
        login("sales01", "ufs123")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.click(R.id.cl_star_coach)
        val coach = main.next(CoachActivity::class.java)
        idle()
        // meanwhile the coach finishes plan 7001, listed as waiting: the plan itself now answers done
        server.stop()
        val copy = File(folder.root, "data")
        File(data.toString()).copyRecursively(copy, true)
        val seed = File(copy, "api/coach.json")
        val answers = JsonParser.parseString(seed.readText()).asJsonObject
        answers["GET authapi/plan/user/{planId}"].asJsonObject.addProperty("planStatus", 2)
        seed.writeText(answers.toString())
        // serve() restarts on the edited copy, waiting for the port if it is still held. The
        // copied data includes the request log's earlier entries through the kept log path.
        serve(copy.toPath())
        login("sales01", "ufs123")
        coach.rows().clickRow(0)
        val plan = coach.next(CreateAndEditActivity::class.java)
        idle()
        // Opening the plan asks for plan 7001 by itself once. That answer, not the listed status,
        // decides the button's label and that it is enabled.
        assertEquals(1, requests("authapi/plan/user/7001").size)
        assertEquals("查看辅导", plan.text(R.id.btn_right))
        assertTrue(plan.findViewById<View>(R.id.btn_right).isEnabled)
    }

    @Test
    fun historyOpensAFinishedReport() {
        val coach = coach()
        coach.click(R.id.btn_history)
        val history = coach.next(CoachHistoryActivity::class.java)
        idle()
        history.rows().clickRow(0)
        val report = history.next(CoachTemplateActivity::class.java)
        idle()
        // A history row opens its report by the report's id rather than by the plan's pmId,
        // read-only and with its items listed.
        assertEquals("8001", param("authapi/plan/report/getDetail", "id"))
        assertEquals(View.GONE, report.findViewById<View>(R.id.btn_commit).visibility)
        assertTrue(report.rows().adapter!!.itemCount > 2)
    }

    @Test
    fun ownProgressByYear() {
        val coach = coach()
        coach.click(R.id.btn_progress)
        val progress = coach.next(CoachUserProgressActivity::class.java)
        idle()
        // Own progress is asked for by coach01's user id, and the count shows as done/planned.
        assertEquals("1002", param("authapi/subordinate/user/statistics", "userId"))
        assertEquals("6/10", progress.text(R.id.tv_coach_times))
    }

    @Test
    fun teamAndAreaProgress() {
        val coach = coach()
        coach.click(R.id.btn_team)
        val team = coach.next(CoachTeamActivity::class.java)
        idle()
        // The team screen lists two areas; tapping the first asks the area statistics once.
        assertEquals(2, team.rows().adapter!!.itemCount)
        team.rows().clickRow(0)
        val area = team.next(CoachTeamProgressActivity::class.java)
        idle()
        assertEquals(1, requests("authapi/plan/area/statistics").size)
        assertEquals("6/10", area.text(R.id.tv_coach_times))
    }

    @Test
    fun searchSubordinatesByName() {
        val coach = coach()
        coach.click(R.id.btn_subordinate)
        val subordinates = coach.next(CoachSubordinateActivity::class.java)
        subordinates.click(R.id.ib_right_button)
        val search = subordinates.next(SearchActivity::class.java)
        search.findViewById<EditText>(R.id.search_view).setText("赵")
        search.click(R.id.ib_search)
        idle()
        // The typed name goes to the subordinate search as searchText.
        assertEquals("赵", param("authapi/subordinate/search/list/new", "searchText"))
    }

    @Test
    fun subordinatesPlansOpenFromTheirList() {
        val coach = coach()
        coach.click(R.id.btn_subordinate)
        val subordinates = coach.next(CoachSubordinateActivity::class.java)
        idle()
        subordinates.rows().clickRow(1)
        val theirs = subordinates.next(CoachActivity::class.java)
        idle()
        // Row 1 opens the subordinate's own calendar, whose day list carries their user id. On
        // someone else's calendar, creating a plan and the team view are hidden.
        assertEquals("1004", param("authapi/subordinate/day/plan/list", "userId"))
        assertEquals(View.GONE, theirs.findViewById<View>(R.id.btn_create_plan).visibility)
        assertEquals(View.GONE, theirs.findViewById<View>(R.id.btn_team).visibility)
    }
}
