/*
 * Drives each courseware kind the way a learning task opens it, and checks what reaches the test
 * server's request log and the app database. The kinds are video, web page, exam and survey.
 * startWare opens the pager with startFromTask, takes the activity it started and taps a start
 * button on the pager's first row. Each test then takes the screen that button launched with
 * next(), or builds it from its intent when it must drive pause, stop or destroy itself. Database
 * seeding and reads run through onIo, and settle follows each tap so replies and posted work land
 * before the asserts. @Serve swaps in server answers for single tests.
 */
package com.raldeto.ufs.course

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.raldeto.ufs.R
import com.raldeto.ufs.Serve
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.db.DataBaseUtil
import com.raldeto.ufs.db.ExamRecordVo
import com.raldeto.ufs.db.StudyTimeTypeEnum
import com.raldeto.ufs.db.StudyTimeVo
import com.raldeto.ufs.db.VideoProgressVo
import com.raldeto.ufs.lib.utils.SpUtils
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.ui.course.ware.CoursewareDetailActivity
import com.raldeto.ufs.ui.course.ware.exam.AssInfoDto
import com.raldeto.ufs.ui.course.ware.exam.CheckScoresAlertDialog
import com.raldeto.ufs.ui.course.ware.exam.CouresewareExamActivity
import com.raldeto.ufs.ui.course.ware.html.CoursewareHtmlActivity
import com.raldeto.ufs.ui.course.ware.survey.CouresewareSurveyActivity
import com.raldeto.ufs.ui.course.ware.video.CouresewareVideoActivity
import com.raldeto.ufs.ui.course.ware.video.CoursewareViedeoViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The courseware jobs C6-C9 from the courseware pager a task opens, and the rules under them. */
@RunWith(RobolectricTestRunner::class)
class CoursewareJobsTest : CourseTestBase() {
    /**
     * A getter, so each use reads DataBaseUtil.appDatabase as it is at that moment rather than one
     * captured when the test object was built.
     */
    private val db get() = DataBaseUtil.appDatabase

    /** The pager for one ware, as a learning task opens it, with the ware's start button tapped. */
    private fun startWare(wareId: Long, button: Int? = R.id.btn_start): CoursewareDetailActivity {
        // Opened as a BASIC course, so the later screens and requests carry that course type.
        CoursewareDetailActivity.startFromTask(host(), CourseTypeEnum.BASIC, wareId)
        val pager = next(CoursewareDetailActivity::class.java)
        // A null button skips the tap and leaves only the pager, so a test can start a screen
        // itself, as exam(check = true) does.
        button?.let { item(pager.view(R.id.rv_courseware_pager), 0).findViewById<View>(it).performClick() }
        // Lets the screen the tap launched start and send its first requests before the caller
        // looks for it.
        settle()
        return pager
    }

    /**
     * The !! throws when nobody is signed in, so this is only called after signIn.
     */
    private fun userId() = UserApp.user!!.userId

    /**
     * Returns null when the ware has no row of that type, which the assertNull checks rely on to
     * show that an accepted upload cleared the row; type defaults to the video kind.
     */
    private fun studyRow(wareId: Long, type: Int = StudyTimeTypeEnum.VIDEO.type) = onIo { db.studyTimeDao().get(type, wareId).blockingGet() }

    /**
     * Ware 1104 is the exam ware. In check mode nothing is tapped, and the exam screen is started
     * straight from the pager for assessment 601 in check mode.
     */
    private fun exam(check: Boolean = false): CouresewareExamActivity {
        val pager = startWare(1104, if (check) null else R.id.btn_start)
        if (check) CouresewareExamActivity.start(pager, CourseTypeEnum.BASIC, 1104, 601, 30, check = true, finish = true)
        // In either mode, the exam screen is whatever activity was started last.
        return next(CouresewareExamActivity::class.java)
    }

    /**
     * Finds the nested choice list inside the given question's row and taps one option; tapping
     * twice in one question picks two options, as the multi-answer question needs.
     */
    private fun option(exam: CouresewareExamActivity, question: Int, option: Int) {
        val choices = item(exam.view(R.id.recycler_view), question).findViewById<RecyclerView>(R.id.rv_choice)
        item(choices, option).performClick()
        settle()
    }

    @Test
    fun videoCoursewareFinishesPast80PercentAndUploadsItsStudyTime() {
        // Served under the file name the video ware plays, so the player has a real clip to read.
        serveFile("demo.wav", aLawWav(10))
        signIn()
        // A stored 75 is already above the 60-second upload floor the next test names, so
        // finishing the video must upload.
        onIo { db.studyTimeDao().insert(StudyTimeVo(StudyTimeTypeEnum.VIDEO.type, 1101, 75)) }
        startWare(1101)
        // Built with its own controller instead of next(), so the test can later run pause, stop
        // and destroy in order.
        val screen = Robolectric.buildActivity(CouresewareVideoActivity::class.java, nextIntent(CouresewareVideoActivity::class.java)).setup()
        val video = screen.get()
        val vm = ViewModelProviders.of(video).get(CoursewareViedeoViewModel::class.java)
        // The ware's once-a-second ticker reads the player on the main thread and posts the progress.
        play(vm.exoPlayer, 8_500) { requests("authapi/program/study").isNotEmpty() }
        assertEquals("1101", params("authapi/program/study")["wareId"].asString)
        video.finish()
        settle()
        // Runs the rest of the lifecycle after finish, so the upload of stored time can be checked
        // straight after.
        screen.pause().stop().destroy()
        val sent = params("authapi/ware/study/time")
        assertEquals("1101", sent["wareId"].asString)
        // At least the seeded 75, because the ticks during play can only add to it.
        assertTrue(sent["time"].asInt >= 75)
        // The row is gone once the server accepted the time.
        assertNull(studyRow(1101))
    }

    @Test
    fun studyTimeUnder60SecondsIsKeptAndNotUploaded() {
        signIn()
        // A stored 20 is under the 60-second floor, so finishing must neither upload nor clear it.
        onIo { db.studyTimeDao().insert(StudyTimeVo(StudyTimeTypeEnum.VIDEO.type, 1101, 20)) }
        startWare(1101)
        // Finished at once, with no play, so only the seeded time and any tick before finish are
        // stored.
        next(CouresewareVideoActivity::class.java).finish()
        settle()
        assertTrue(requests("authapi/ware/study/time").isEmpty())
        // The row survives, and any tick during the short visit only raises it.
        assertTrue(studyRow(1101)!!.time >= 20)
    }

    @Test
    fun videoReopensAtTheSavedPosition() {
        signIn()
        // Progress is keyed by the media URL on the local server port; 42_000 ms is the resume
        // point.
        onIo { db.videoProgressDao().insert(VideoProgressVo("http://127.0.0.1:18089/files/demo.wav", 42_000)) }
        startWare(1101)
        val video = next(CouresewareVideoActivity::class.java)
        val vm = ViewModelProviders.of(video).get(CoursewareViedeoViewModel::class.java)
        // The player reports its timeline from its own playback thread: give it time on a busy machine.
        val until = System.currentTimeMillis() + 20_000
        // Polls for up to 20 s of wall time, calling settle on each pass so the main looper runs
        // while the player seeks.
        while (vm.exoPlayer.currentPosition != 42_000L && System.currentTimeMillis() < until) settle()
        assertEquals(42_000L, vm.exoPlayer.currentPosition)
        // The toast gives the resume point as minutes and seconds, so 42_000 ms shows as 00:42.
        assertEquals("上次看到00:42", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun webCoursewareBridgeRecordsProgressAndFinishes() {
        signIn()
        // The web ware starts from its own h5 button, not btn_start.
        startWare(1103, R.id.btn_start_h5)
        val html = next(CoursewareHtmlActivity::class.java)
        // By the time the web screen is up, the ware's record must have been fetched exactly
        // twice.
        assertEquals(2, requests("authapi/html/course/ware/1103/ware").size)
        val web = html.view<ViewGroup>(R.id.web_view).getChildAt(0) as android.webkit.WebView
        // The page URL carries the ware id and the finished and total counts from that record.
        assertTrue(shadowOf(web).lastLoadedUrl.contains("id=1103&finishedCount=1&totalCount=3"))
        // The page's script bridge is registered under the name Android; the test calls
        // recordProgress on it by reflection, as the page's script would.
        val bridge = shadowOf(web).getJavascriptInterface("Android")
        bridge.javaClass.getMethod("recordProgress", String::class.java).apply { isAccessible = true }
            .invoke(bridge, "{\"id\":1103,\"type\":\"ware\",\"finishCount\":3,\"totalCount\":3,\"isFinish\":1,\"score\":90,\"suspenDate\":\"p3\"}")
        // Lets the two requests the report causes be sent before they are read.
        settle()
        assertEquals("1103", params("authapi/program/study")["wareId"].asString)
        // The report is posted back once, with the page's totalCount in the body.
        assertTrue(requests("authapi/html/course/ware").single()["body"].asString.contains("\"totalCount\":3"))
    }

    @Test
    fun examAnsweredAndSubmittedReturnsTheScore() {
        signIn()
        val exam = exam()
        // Opening the exam fetches the question list of assessment 601 once.
        assertEquals(1, requests("authapi/601/questions/findassessmentsquestionlist").size)
        // Question 0 takes option 0, and question 1 takes options 0 and 1, so both answers are
        // right.
        option(exam, 0, 0)
        option(exam, 1, 0)
        option(exam, 1, 1)
        exam.view<View>(R.id.tv_commit_2).performClick()
        settle()
        // The last submit in the log, found by the editquestanswer path.
        val sent = requests().last { it["path"].asString.contains("editquestanswer") }
        assertTrue(sent["path"].asString.contains("/601/6601/"))
        val answers = sent["params"].asJsonObject["questAnswerVOList"].asString
        assertTrue(answers, answers.contains("\"questId\":6011,\"answerIds\":\"60111\",\"correct\":true"))
        // The two option ids of question 6012 may come in either order, so both orders are
        // accepted.
        assertTrue(answers, answers.contains("\"questId\":6012,\"answerIds\":\"60121,60122\",\"correct\":true") ||
            answers.contains("\"questId\":6012,\"answerIds\":\"60122,60121\",\"correct\":true"))
        assertTrue(exam.isFinishing)
        // Both questions right gives 100, handed back in the result intent as an AssInfoDto.
        assertEquals(100, shadowOf(exam).resultIntent.getParcelableExtra<AssInfoDto>("AssInfoDto")!!.finalScore)
        // A successful submit deletes the exam's draft.
        assertNull(onIo { db.examRecordDao().get(1104, userId(), 601) })
    }

    @Test
    fun wrongAnswerIsSentAsIncorrect() {
        signIn()
        val exam = exam()
        // Option 1 is the wrong choice for question 0.
        option(exam, 0, 1)
        option(exam, 1, 0)
        exam.view<View>(R.id.tv_commit_2).performClick()
        settle()
        val answers = requests().last { it["path"].asString.contains("editquestanswer") }["params"].asJsonObject["questAnswerVOList"].asString
        assertTrue(answers, answers.contains("\"questId\":6011,\"answerIds\":\"60112\",\"correct\":false"))
        // Picking only one of question 6012's two right options still marks it incorrect.
        assertTrue(answers, answers.contains("\"questId\":6012,\"answerIds\":\"60121\",\"correct\":false"))
    }

    @Test
    fun examDraftRestoresTheAnswersWithoutAskingTheServerAgain() {
        signIn()
        // A single tap is enough to write the draft.
        option(exam(), 0, 0)
        // The draft's JSON holds the chosen option id.
        assertTrue(onIo { db.examRecordDao().get(1104, userId(), 601) }!!.examJson.contains("60111"))
        val again = exam()
        // Still one fetch: the second opening rebuilt the questions from the draft.
        assertEquals(1, requests("authapi/601/questions/findassessmentsquestionlist").size)
        again.view<View>(R.id.tv_commit_2).performClick()
        settle()
        // The restored first answer is there; the second question is still empty, so nothing is sent.
        assertTrue(requests().none { it["path"].asString.contains("editquestanswer") })
        // The toast for unanswered questions is shown instead of a submit.
        assertEquals("还有题目没有做完", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun checkScoresShowsTheMarksAndTheHintUntilTurnedOff() {
        signIn()
        // Turns the check-scores hint on, so check mode must show it.
        SpUtils.putBoolean("check_scores_alert", true)
        val check = exam(check = true)
        // One right and one wrong of two questions gives the 50 points in the text.
        assertEquals("答对:1题  答错:1题  得分:50分", check.view<TextView>(R.id.tv_alert).text.toString())
        // Opening check mode also reports study of ware 1104.
        assertEquals("1104", params("authapi/program/study")["wareId"].asString)
        val hint = ShadowDialog.getShownDialogs().single { it is CheckScoresAlertDialog }
        // Ticking never-again and then ok must turn the stored flag off.
        hint.findViewById<CheckBox>(R.id.cb_check_scores_never).isChecked = true
        hint.findViewById<View>(R.id.btn_check_scores_ok).performClick()
        assertFalse(SpUtils.getBoolean("check_scores_alert", true))
        exam(check = true)
        // getShownDialogs keeps every dialog shown in this test, so a count of one means the
        // second opening showed no hint.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is CheckScoresAlertDialog })
    }

    @Test
    fun surveyAnsweredAndSubmitted() {
        signIn()
        startWare(1105)
        val survey = next(CouresewareSurveyActivity::class.java)
        // Opening the survey fetches its questions once.
        assertEquals(1, requests("authapi/questions/survey/701/2").size)
        val rv = survey.view<RecyclerView>(R.id.recycler_view)
        // Picks option 1 in the nested option list of the first question.
        item(item(rv, 0).findViewById(R.id.recyclerView), 1).performClick()
        // The second question takes free text; settle lets the text change be recorded before
        // submit.
        item(rv, 1).findViewById<EditText>(R.id.et_text).setText("多些案例")
        settle()
        // The title bar's right text is the survey's submit button.
        survey.view<View>(R.id.tv_right_text).performClick()
        settle()
        val body = requests("authapi/questions/survey/assessment").single()["body"].asString
        // The body holds both the chosen option id and the typed text.
        assertTrue(body, body.contains("70111") && body.contains("多些案例"))
        assertTrue(survey.isFinishing)
    }

    @Test
    fun anErasedTextAnswerIsNotSent() {
        signIn()
        startWare(1105)
        val survey = next(CouresewareSurveyActivity::class.java)
        val rv = survey.view<RecyclerView>(R.id.recycler_view)
        item(item(rv, 0).findViewById(R.id.recyclerView), 1).performClick()
        val text = item(rv, 1).findViewById<EditText>(R.id.et_text)
        text.setText("多些案例")
        // Typing and then clearing the field must leave no text answer behind.
        text.setText("")
        settle()
        survey.view<View>(R.id.tv_right_text).performClick()
        settle()
        // No submit may carry the erased text, whether or not a submit was sent.
        assertTrue(requests("authapi/questions/survey/assessment").none { it["body"].asString.contains("多些案例") })
    }

    /** Video, survey and web wares: a report the server refuses leaves the time stored, for the next visit or login. */
    @Test
    @Serve("""{"POST authapi/ware/study/time": {"errorCode": "0001", "errorMsg": "", "data": null}}""")
    fun studyTimeTheServerRefusesStaysStored() {
        signIn()
        // The web ware's time is stored under the PDF study type, so each ware is paired with its
        // own type.
        val wares = listOf(Triple(1101L, StudyTimeTypeEnum.VIDEO.type, CouresewareVideoActivity::class.java),
            Triple(1105L, StudyTimeTypeEnum.SURVEY.type, CouresewareSurveyActivity::class.java),
            Triple(1103L, StudyTimeTypeEnum.PDF.type, CoursewareHtmlActivity::class.java))
        for ((ware, type, screen) in wares) {
            // Seeded at 75, above the upload floor, so every finish tries an upload.
            onIo { db.studyTimeDao().insert(StudyTimeVo(type, ware, 75)) }
            // Only the web ware starts from the h5 button.
            startWare(ware, if (ware == 1103L) R.id.btn_start_h5 else R.id.btn_start)
            // Built with a controller so it can be paused before finishing.
            val shown = Robolectric.buildActivity(screen, nextIntent(screen)).setup()
            settle()
            // Leaving pauses the screen's clock; finish reports the time.
            shown.pause().get().finish()
            settle()
        }
        // One refused upload per ware, in the order the wares were visited.
        assertEquals(listOf("1101", "1105", "1103"), requests("authapi/ware/study/time").map { it["params"].asJsonObject["wareId"].asString })
        // Each refused row keeps at least its seeded 75.
        for ((ware, type) in wares) assertTrue(studyRow(ware, type)!!.time >= 75)
    }

    @Test
    fun webCoursewareCountsStudyTimeOnlyWhileShown() {
        signIn()
        startWare(1103, R.id.btn_start_h5)
        val screen = Robolectric.buildActivity(CoursewareHtmlActivity::class.java, nextIntent(CoursewareHtmlActivity::class.java)).setup()
        settle()
        // Null while the web ware has no stored row.
        fun stored() = studyRow(1103, StudyTimeTypeEnum.PDF.type)?.time
        screen.pause()
        // A real-time pause of just over a second lets any tick already under way land before the
        // sample.
        Thread.sleep(1_100)
        val paused = stored()
        Thread.sleep(2_100)
        // Two more seconds while paused must not change the stored time.
        assertEquals(paused, stored())
        screen.resume()
        Thread.sleep(2_100)
        // After resume the time grows; a missing row before counts as 0.
        assertTrue(stored()!! > (paused ?: 0))
    }

    @Test
    @Serve("""{"POST authapi/assessment/editquestanswer/editquestanswer/601/{sessionId}/{time}": {"errorCode": "0001", "errorMsg": "提交失败", "data": null}}""")
    fun aFailedExamSubmitKeepsTheDraft() {
        signIn()
        val exam = exam()
        option(exam, 0, 0)
        option(exam, 1, 0)
        exam.view<View>(R.id.tv_commit_2).performClick()
        settle()
        // The refused submit was sent once and not retried.
        assertEquals(1, requests().count { it["path"].asString.contains("editquestanswer") })
        // On failure the screen stays open.
        assertFalse(exam.isFinishing)
        // The draft still holds question 6012's answer.
        assertTrue(onIo { db.examRecordDao().get(1104, userId(), 601) }!!.examJson.contains("60121"))
    }

    @Test
    fun aResumedSurveyReportsItsStudyTimeOnce() {
        signIn()
        // The draft was saved at 40 s; the ticks of that visit went on to store 70 s.
        onIo {
            // A survey draft is stored alongside a study row already past the draft's own time, as
            // the comment above sets out.
            db.examRecordDao().insert(ExamRecordVo(1105, userId(), 701, "[]", 0, 40))
            db.studyTimeDao().insert(StudyTimeVo(StudyTimeTypeEnum.SURVEY.type, 1105, 70))
        }
        startWare(1105)
        // Finished at once, so the visit adds almost nothing to the stored 70.
        next(CouresewareSurveyActivity::class.java).finish()
        settle()
        val time = params("authapi/ware/study/time")["time"].asInt
        // Between 70 and 80: the stored 70 is sent once, with only the short visit added and not
        // the draft's 40 on top.
        assertTrue("$time", time in 70..80)
    }

    @Test
    @Serve("""{"GET authapi/questions/survey/701/2": [{"quesObj": {"type": "mark", "content": "推荐指数", "questId": 7013, "assId": 701,
        "remark": "不推荐", "description": "强烈推荐"}, "options": [
        {"questId": 7013, "answerObj": {"answerId": 1, "assId": 701, "score": 1, "questId": 7013, "content": "1分"}}, {"questId": 7013, "answerObj": {"answerId": 2, "assId": 701, "score": 2, "questId": 7013, "content": "2分"}},
        {"questId": 7013, "answerObj": {"answerId": 3, "assId": 701, "score": 3, "questId": 7013, "content": "3分"}}, {"questId": 7013, "answerObj": {"answerId": 4, "assId": 701, "score": 4, "questId": 7013, "content": "4分"}},
        {"questId": 7013, "answerObj": {"answerId": 5, "assId": 701, "score": 5, "questId": 7013, "content": "5分"}}, {"questId": 7013, "answerObj": {"answerId": 6, "assId": 701, "score": 6, "questId": 7013, "content": "6分"}},
        {"questId": 7013, "answerObj": {"answerId": 7, "assId": 701, "score": 7, "questId": 7013, "content": "7分"}}, {"questId": 7013, "answerObj": {"answerId": 8, "assId": 701, "score": 8, "questId": 7013, "content": "8分"}},
        {"questId": 7013, "answerObj": {"answerId": 9, "assId": 701, "score": 9, "questId": 7013, "content": "9分"}}, {"questId": 7013, "answerObj": {"answerId": 10, "assId": 701, "score": 10, "questId": 7013, "content": "10分"}}]}]}""")
    fun aMarkQuestionSendsTheScoreOfTheChosenOption() {
        signIn()
        startWare(1105)
        val survey = next(CouresewareSurveyActivity::class.java)
        // Position 9 is the last option, with answerId 10 and score 10.
        item(item(survey.view(R.id.recycler_view), 0).findViewById(R.id.recyclerView), 9).performClick()
        survey.view<View>(R.id.tv_right_text).performClick()
        settle()
        val body = requests("authapi/questions/survey/assessment").single()["body"].asString
        // Both the option's id and its score go into the body, as strings.
        assertTrue(body, body.contains("\"answerId\":\"10\"") && body.contains("\"answerScore\":\"10\""))
    }

    @Test
    @Serve("""{"GET authapi/html/course/ware/1103/ware": {"id": 1, "type": "html", "finishCount": 1, "totalCount": 3, "isFinish": 0, "score": 0, "suspenDate": "page=2&step=1", "idx": 1}}""")
    fun webCoursewareResumesFromItsWholeSuspendData() {
        signIn()
        startWare(1103, R.id.btn_start_h5)
        val html = next(CoursewareHtmlActivity::class.java)
        val web = html.view<ViewGroup>(R.id.web_view).getChildAt(0) as android.webkit.WebView
        // The whole suspenDate is URL-encoded into one suspendData value ('=' becomes %3D and '&'
        // becomes %26), so page and step are not split into parameters of their own.
        assertTrue(shadowOf(web).lastLoadedUrl, shadowOf(web).lastLoadedUrl.endsWith("&suspendData=page%3D2%26step%3D1"))
    }
}
