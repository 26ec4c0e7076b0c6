/*
 * Checks the coaching report's form rules under Robolectric: the score input filter, that every
 * template's raw JSON becomes as many form items as the adapter lays out, and that committing a
 * report stops with a toast until its required texts and scores are filled. The helpers are used
 * in order: report opens CoachTemplateActivity from a bare host activity, fields lays the list out
 * and splits its EditTexts into score and text fields, commit clicks the commit button and returns
 * the latest toast, and confirm accepts the dialog a complete report raises before the save
 * request goes out.
 */
package com.raldeto.ufs.coach

import android.app.Activity
import android.content.DialogInterface
import android.view.KeyCharacterMap
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.raldeto.ufs.App
import com.raldeto.ufs.R
import com.raldeto.ufs.ServerTest
import com.raldeto.ufs.ability.next
import com.raldeto.ufs.ui.coach.template.CoachTemplateActivity
import com.raldeto.ufs.ui.coach.template.CoachTemplateFormViewModel
import com.raldeto.ufs.ui.coach.template.ItemViewHolder_16
import com.raldeto.ufs.ui.coach.template.ItemViewHolder_17
import com.raldeto.ufs.ui.coach.template.NumRangeInputFilter
import com.raldeto.ufs.ui.coach.template.TemplateFormAdapter
import com.raldeto.ufs.ui.coach.template.TemplateTypeEnum
import com.raldeto.ufs.ui.coach.template.itemdto.BaseInputTemplateItemDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The rules the coaching report rests on: score range, template item types, required items and scores. */
@RunWith(RobolectricTestRunner::class)
class CoachRulesTest : ServerTest() {
    /**
     * A getter rather than a stored value, so each use reads the application Robolectric set up
     * for the running test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Gives the list a fixed width of 1080 pixels and up to 20000 pixels of height, so a
     * RecyclerView with no window still lays out a child for every row and childCount can be
     * compared with the item count.
     */
    private fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
    }

    @Test
    fun scoresRunFromZeroToTheMaxWithOneDecimal() {
        // With no argument the filter keeps "0", "4.5" and "5" but refuses "6", "4.55", "-1", "a"
        // and "5.1", so scores run from 0 to 5 with at most one decimal.
        val score = EditText(context).apply { filters = arrayOf(NumRangeInputFilter()) }
        // Given 3, the upper bound drops to 3: "3.5" is refused while "2.5" stays.
        val ka = EditText(context).apply { filters = arrayOf(NumRangeInputFilter(3)) }
        // Each value is set on an emptied field so no case's text runs into the next; a refused
        // value leaves the field empty, which is why refusals read as "".
        val kept = listOf("0", "4.5", "5", "6", "4.55", "-1", "a", "5.1").map { score.setText(""); score.setText(it); score.text.toString() }
        assertEquals(listOf("0", "4.5", "5", "", "", "", "", ""), kept)
        ka.setText("3.5")
        assertEquals("", ka.text.toString())
        ka.setText("2.5")
        assertEquals("2.5", ka.text.toString())
    }

    @Test
    fun everyTemplateLoadsIntoItemsTheFormCanShow() {
        // Item type numbers the form has rows for; JSON entries of any other type are not expected
        // among the loaded items, so only these are counted.
        val shown = setOf(1, 2, 3, 4, 5, 6, 7, 8, 15, 16, 17, 18, 19)
        // INSPECT is left out, and templates that share one raw resource are checked only once.
        TemplateTypeEnum.values().filter { it != TemplateTypeEnum.INSPECT }.distinctBy { it.raw }.forEach { type ->
            val vm = CoachTemplateFormViewModel(-1, -1, type.templateType, "李教练", "王小明", "2024-06-01")
            // idle() runs between loading and reading so the load has finished before
            // itemsLiveData.value is taken; the !! fails the test if no list was set.
            vm.getTemplateData()
            idle()
            val items = vm.itemsLiveData.value!!
            // The expected counts come straight from the raw JSON: an array of objects, each with
            // an int "type" and an optional boolean "required".
            val entries = JsonParser.parseString(App.resources.openRawResource(type.raw).reader().readText()).asJsonArray.map { it.asJsonObject }
            assertEquals(type.name, entries.count { it["type"].asInt in shown }, items.size)
            // Only input items (BaseInputTemplateItemDto) carry required, and their count must
            // match the entries marked required; type.name identifies the failing template.
            assertEquals(type.name, entries.count { it["required"]?.asBoolean == true },
                items.count { it is BaseInputTemplateItemDto && it.required })
            val list = RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = TemplateFormAdapter().apply { replaceData(items) }
            }
            layOut(list)
            // One laid-out child per item means every item was bound to a row.
            assertEquals(type.name, items.size, list.childCount)
        }
    }

    private fun report(type: TemplateTypeEnum): CoachTemplateActivity {
        login("coach01", "coach123")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CoachTemplateActivity.start(host, 7001, null, type.templateType, type.title, "李教练", "王小明", "2024-06-01")
        val report = host.next(CoachTemplateActivity::class.java)
        idle()
        return report
    }

    /**
     * Returns the latest toast text, which is how the form names its first unmet rule; if this
     * click raised no toast, an earlier one is returned.
     */
    private fun CoachTemplateActivity.commit(): String? {
        findViewById<View>(R.id.btn_commit).performClick()
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * A commit that passes every rule shows an AlertDialog, and only clicking its positive button
     * sends the save request.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Lays the list out, keeps the rows whose view holder is of class holder (all rows when holder
     * is null) and splits their EditTexts into score fields, which carry a NumRangeInputFilter,
     * first and text fields second.
     */
    private fun fields(list: RecyclerView, holder: Class<*>? = null): Pair<List<EditText>, List<EditText>> {
        layOut(list)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.filter { holder == null || holder.isInstance(list.getChildViewHolder(it)) }
        return rows.flatMap { editTexts(it) }.partition { field -> field.filters.any { it is NumRangeInputFilter } }
    }

    @Test
    fun kaReportAsksForTheRemarkOfEachScoredStage() {
        val report = report(TemplateTypeEnum.KA)
        val list = report.findViewById<RecyclerView>(R.id.recycler_view)
        // Every score is set to 2, which makes the saved average 2.00; the first missing remark
        // still blocks the commit.
        fields(list).first.forEach { it.setText("2") }
        assertEquals("请填写做得好的地方", report.commit())
        // Filling only the ItemViewHolder_17 rows moves the toast on to the next stage's remark,
        // so the remarks are checked one stage at a time.
        fields(list, ItemViewHolder_17::class.java).second.forEach { it.setText("开场自然") }
        assertEquals("请填写激发需求的描述及改进建议", report.commit())
        fields(list, ItemViewHolder_16::class.java).second.forEach { it.setText("需求挖掘可更深入") }
        // With every remark filled the commit raises the confirm dialog instead of a toast.
        report.commit()
        confirm()
        val body = requests("authapi/plan/report/save").single()["body"].asString
        assertTrue(body, body.contains("\"average\":\"2.00\"") && body.contains("需求挖掘可更深入"))
    }

    @Test
    fun aReportNeedsItsRequiredTextsAndTwoScores() {
        val report = report(TemplateTypeEnum.OFS_HOME)
        val (scores, texts) = fields(report.findViewById(R.id.recycler_view))
        fun commit() = report.commit()
        texts.forEach { it.setText("好") }
        // Only one score is set, which would fail the two-score rule, so the toast below shows the
        // text check runs first.
        scores[0].setText("4")
        // the overall evaluation asks for ten characters at least
        assertEquals("还有未填写完整的项目", commit())
        texts.forEach { it.setText("拜访准备充分，沟通顺畅有效") }
        // The texts now pass, and one score is still one short of two.
        assertEquals("至少填写两个评分", commit())
        // Neither refused commit sent a save request.
        assertTrue(requests("authapi/plan/report/save").isEmpty())
        // a draft is saved without the checks
        report.findViewById<View>(R.id.btn_draft).performClick()
        idle()
        assertEquals(1, requests("authapi/plan/report/draft").size)
        // typed through the field's key listener and filters, as the keyboard does
        KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("4.5".toCharArray()).forEach { scores[1].dispatchKeyEvent(it) }
        assertEquals("4.5", scores[1].text.toString())
        commit()
        confirm()
        val body = requests("authapi/plan/report/save").single()["body"].asString
        // The average of 4 and 4.5 is 4.25, sent with two decimals, and the typed score is sent
        // exactly as typed.
        assertTrue(body, body.contains("\"average\":\"4.25\"") && body.contains("\"score\":\"4.5\""))
    }
}
