/*
 * Drives the community screens from their home tiles with the helpers of CommunityScreens, then
 * checks what the app sent and showed. Each test opens a tile, taps or types into its views, and
 * asserts on recorded requests (by path, method and parameters), toasts, dialogs, adapter data or
 * text spans. The last test repeats one scenario for two tiles, so its assertions hold for
 * formulas and for questions alike.
 */
package com.raldeto.ufs.community

import android.content.Intent
import android.text.Spanned
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.raldeto.ufs.App
import com.raldeto.ufs.R
import com.raldeto.ufs.db.StudyTimeTypeEnum
import com.raldeto.ufs.lib.widget.emoji.EmojiSpan
import com.raldeto.ufs.ui.community.questionanswer.QuestionAnswerDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The rules the community jobs rest on: filters as the server reads them, a failed upload, emoji spans. */
@RunWith(RobolectricTestRunner::class)
class CommunityRulesTest : CommunityScreens() {
    @Test
    fun activitiesTagAndSortFiltersAndTheirAllEntries() {
        val list = tile(R.id.cl_activities)
        click(list.findViewById(R.id.btn_all_activities))
        // The tag and the sort are picked by their visible names, and the request is read only
        // after both picks, so it must carry both filters together.
        pick(R.id.rv_level_3, "比赛")
        click(list.findViewById(R.id.btn_sort))
        pick(R.id.rv_level_3, "热度排序")
        params("authapi/activity").let {
            assertEquals("21", it["activityTagId"].asString)
            assertEquals("1", it["sortType"].asString)
        }
        assertEquals("比赛", text(list, R.id.tv_all_activities))
        click(list.findViewById(R.id.btn_all_activities))
        pick(R.id.rv_level_3, "所有活动")
        // Going back to the all-activities entry must drop the tag key from the request
        // altogether, not send it empty, and the label returns to that entry's name.
        assertFalse(params("authapi/activity").has("activityTagId"))
        assertEquals("所有活动", text(list, R.id.tv_all_activities))
    }

    @Test
    fun activityTakenDownFromItsRowMenuLeavesTheList() {
        val list = tile(R.id.cl_activities)
        val rv = rows(list)
        // Row 1 holds activity 302 and row 0 holds 301. The long click opens a menu whose first
        // item takes the activity down with a PUT, after which only 301 is left in the adapter.
        row(rv, 1).performLongClick(); idle()
        val menu = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        menu.listView.performItemClick(null, 0, 0); idle()
        assertEquals("PUT", requests("authapi/activity/unShelve/302").single()["method"].asString)
        assertEquals(listOf(301L), data(rv).map { (it as com.raldeto.ufs.ui.community.activities.ActivitiesDto).id })
    }

    @Test
    fun questionWithAPictureThatFailsToUploadIsNotPostedAndSaysSo() {
        val ask = tile(R.id.cl_question_answer).let { click(it.findViewById(R.id.tv_right_text)); next(it) }
        ask.findViewById<EditText>(R.id.et_question).setText("怎么调汤底？")
        click(ask.findViewById(R.id.tv_type))
        pick(R.id.rv_level_1, "经营"); pick(R.id.rv_level_3, "营销")
        click(row(rows(ask), 0).findViewById(R.id.iv_image))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_album))
        // The picked file is deleted before saving, so the upload of the picture cannot succeed.
        // The job must then show the http_error toast, send no POST to authapi/qa and leave the
        // screen open.
        val gone = image("gone.png")
        picked(ask, gone)
        File(gone).delete()
        click(ask.findViewById(R.id.tv_save))
        assertEquals(App.getString(R.string.http_error), ShadowToast.getTextOfLatestToast())
        assertTrue(requests("authapi/qa").none { it["method"].asString == "POST" })
        assertFalse(ask.isFinishing)
    }

    @Test
    fun emojiTokensTypedInACommentBecomeImages() {
        val centre = tile(R.id.cl_case_center)
        click(row(rows(centre), 1))
        val detail = next(centre)
        click(detail.findViewById(R.id.btn_commit))
        val menu = start(shadowOf(detail).nextStartedActivityForResult.intent)
        val edit = menu.findViewById<EditText>(R.id.editText)
        // "好" is index 0 and "[微笑]" spans indices 1 to 5, so exactly one span covers 1..5. "[不存在]"
        // matches no emoji and stays plain text.
        edit.setText("好[微笑][不存在]")
        val spans = edit.text.getSpans(0, edit.text.length, EmojiSpan::class.java)
        assertEquals(1, spans.size)
        assertEquals(1 to 5, edit.text.getSpanStart(spans[0]) to edit.text.getSpanEnd(spans[0]))
        assertEquals(Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, edit.text.getSpanFlags(spans[0]))
        assertTrue(menu.findViewById<View>(R.id.btnSend).isEnabled)
    }

    @Test
    fun questionOpenedByIdShowsItsPictures() {
        login()
        // Only the id 503 is passed, so the title and both pictures must come from the screen's
        // own load.
        val detail = start(Intent(RuntimeEnvironment.getApplication(), QuestionAnswerDetailActivity::class.java).putExtra("QuestionAnswerId", 503L))
        assertEquals("这两种酱汁哪种更适合凉拌？", text(detail, R.id.tv_title))
        val images = detail.findViewById<LinearLayout>(R.id.layout_image)
        assertEquals(View.VISIBLE, images.visibility)
        assertEquals(2, images.childCount)
    }

    @Test
    fun aSupplementOf300CharactersIsWarnedAbout() {
        val ask = tile(R.id.cl_question_answer).let { click(it.findViewById(R.id.tv_right_text)); next(it) }
        // Typing 300 characters is enough to raise the limit toast.
        ask.findViewById<EditText>(R.id.et_supplement).setText("汤".repeat(300))
        assertEquals("最多输入300个字符", ShadowToast.getTextOfLatestToast())
    }

    /** The study time stored for [type]/[id] once the screen's clock has ticked again (it runs until the screen pauses). */
    private fun storedAfterNextTick(type: Int, id: Long): Int {
        // Polls until storedTime returns a record with a time, and keeps the value read by the
        // poll that ended the wait.
        var time: Int? = null
        await { time = storedTime(type, id)?.time; time != null }
        return time!!
    }

    @Test
    fun studyTimeReportedOnLeavingIsNotStoredAgainForTheNextVisit() {
        for ((tileId, type, id) in listOf(Triple(R.id.cl_formula, StudyTimeTypeEnum.FORMULA.type, 401L), Triple(R.id.cl_question_answer, StudyTimeTypeEnum.QA.type, 501L))) {
            val list = tile(tileId)
            stored(type, id)
            click(row(rows(list), 0))
            // The first drain lets the opened screen count time before it finishes. The second
            // drain lets the report sent on leaving reach the recorded requests.
            next(list).also { drain() }.finish()
            drain()
            assertEquals("$id", params("authapi/communityStudy")["moduleId"].asString)
            // At least 120 seconds go out in the report, yet what is stored afterwards is under
            // 60, so the reported time is not kept to be counted again on the next visit.
            assertTrue(params("authapi/communityStudy")["second"].asInt >= 120)
            assertTrue(storedAfterNextTick(type, id) < 60)
        }
    }
}
