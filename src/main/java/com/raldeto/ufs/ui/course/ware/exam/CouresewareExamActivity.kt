/*
 * Runs a timed courseware exam and, in check mode, shows a graded review of an attempt already
 * submitted. The extras written by start feed the view model, and its live data drive the screen:
 * loading the assessment fills the questions and starts the countdown, loading the check result
 * fills scores and answers, and a successful commit returns the result to the caller and closes
 * the screen. Questions page one at a time in a snapping RecyclerView, whose scroll listener keeps
 * mCurrentPosition and the navigation controls in step. A bottom sheet lists all questions so the
 * user can jump to one.
 */
package com.raldeto.ufs.ui.course.ware.exam

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.utils.SpUtils
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.widget.toast
import kotlinx.android.synthetic.main.activity_coureseware_exam.*

class CouresewareExamActivity : BaseActivity() {

    // The view model is built from intent extras by a custom factory. The CourseTypeEnum extra
    // must be present because it is cast to a non-null type. WareId and AssId default to 0, and
    // Time defaults to 1800 seconds.
    private val mViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return CouresewareExamViewModel(
                    intent.getSerializableExtra("CourseTypeEnum") as CourseTypeEnum,
                    intent.getLongExtra("WareId", 0),
                    intent.getLongExtra("AssId", 0),
                    intent.getIntExtra("Time", 1800)
                ) as T
            }

        }).get(CouresewareExamViewModel::class.java)
    }
    private val mIsCheck by lazy { intent.getBooleanExtra("Check", false) }
    private val mIsFinish by lazy { intent.getBooleanExtra("Finish", false) }
    private val mIsCanReview by lazy { intent.getBooleanExtra("CanReview", false) }
    // Each answer the user gives in a question page is passed on to the view model through
    // recordAssessment.
    private val mAdapter by lazy { CouresewareExamAdapter(mIsCheck, mViewModel.courseTypeEnum) { mViewModel.recordAssessment(it) } }
    private val mCommitAdapter by lazy {
        // The lambda reports whether a given position is the question now on screen.
        AssCommitAdapter { it == mCurrentPosition }.apply {
            // Tapping a question in the sheet jumps to it without animation and then hides the
            // sheet.
            setOnItemClickListener { _, _, position ->
                recycler_view.scrollToPosition(position)
                showCommit(false)
            }
        }
    }
    // Only the scroll listener writes this value. The arrow buttons and the commit sheet read it.
    private var mCurrentPosition = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so that the layout inflates with its attributes.
        // MOGUL uses amber, OFFLINE uses blue and every other type uses orange.
        when (mViewModel.courseTypeEnum) {
            CourseTypeEnum.MOGUL -> {
                setTheme(R.style.AppTheme_TranslucentStatus_Amber)
            }
            CourseTypeEnum.OFFLINE -> {
                setTheme(R.style.AppTheme_Blue)
            }
            else -> {
                setTheme(R.style.AppTheme_TranslucentStatus_Orange)
            }
        }
        setContentView(R.layout.activity_coureseware_exam)

        var residueTimeLiveData = mViewModel.residueTimeLiveData
        residueTimeLiveData.observe(this, Observer {
            // A negative value means the time has run out. The observers are removed first so the
            // dialog opens once even if more ticks arrive. Submitting forces the commit even with
            // unanswered questions, and giving up calls super.finish to get past the overridden
            // finish.
            if (it < 0) {
                residueTimeLiveData.removeObservers(this)
                AlertDialog.Builder(this)
                    .setMessage("考试时间结束")
                    .setPositiveButton("提交试卷") { _, _ ->
                        checkAndCommit(true)
                    }
                    .setNegativeButton("放弃考试") { _, _ ->
                        super.finish()
                    }.show()
            } else {
                tv_alert.text = TimeUtils.stringForTimeS(it)
            }
        })


        mViewModel.assLiveData.observe(this, androidx.lifecycle.Observer {
            checkState(it)
            // checkState receives every state. Only a success that carries a body fills the list.
            if (it.state == HttpStateEnum.SUCCESS && it.t != null) {
                if (it.t!!.stuAssJson.questionVOList.isEmpty()) {
                    btn_left.visibility = View.GONE
                    btn_right.visibility = View.GONE
                }
                mAdapter.replaceData(it.t!!.stuAssJson.questionVOList)
                // For example, ten questions at position 0 show 1/10.
                tv_indicator.text = "${mCurrentPosition + 1}/${mAdapter.data.size}"

                // The countdown starts only after the questions have arrived.
                mViewModel.startTime()
            }
        })
        mViewModel.checkAssLiveData.observe(this, androidx.lifecycle.Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS && it.t != null) {

                val stuAnswerJson = it.t!!.stuAnswerJson
                var correctNum = 0
                var wrong = 0
                // If stuAnswerJson or its list is null, both counts stay at 0. Seven correct and
                // three wrong answers give 7 and 3.
                stuAnswerJson?.questAnswerVOList?.forEach {
                    if (it.correct)
                        correctNum++
                    else
                        wrong++
                }

                tv_alert.text = "答对:" + correctNum + "题  答错:" + wrong + "题  得分:" + it.t!!.grade + "分"
                mAdapter.replaceData(it.t!!.stuAssJson.questionVOList)
                mAdapter.assAnswerList = it.t!!.stuAnswerJson?.questAnswerVOList
            }
        })
        mViewModel.commitLiveData.observe(this, androidx.lifecycle.Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                // The caller receives AssInfoDto in its result for REQUEST_CODE.
                setResult(Activity.RESULT_OK, Intent().putExtra("AssInfoDto", it.t))
                super.finish()

            }
        })

        recycler_view.adapter = mAdapter
        // The snap helper settles on one question per page. The listener below casts the layout
        // manager to LinearLayoutManager, so the layout must use one.
        PagerSnapHelper().attachToRecyclerView(recycler_view)
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                var findFirstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
                // The value is -1 when no item is visible, for example while the list is empty.
                if (findFirstVisibleItemPosition != -1) {
                    mCurrentPosition = findFirstVisibleItemPosition
                    tv_indicator.text = "${mCurrentPosition + 1}/${mAdapter.data.size}"

                    if ((findFirstVisibleItemPosition + 1) == mAdapter.data.size) { tv_commit.visibility = View.VISIBLE } else { tv_commit.visibility = View.GONE }
                    if (mCurrentPosition == 0) { btn_left.visibility = View.GONE } else { btn_left.visibility = View.VISIBLE }
                    // This block overrides the commit visibility set just above. With 5 questions
                    // at position 4, the right arrow hides and commit shows unless the screen is
                    // in check mode.
                    if (mCurrentPosition == mAdapter.data.size - 1) {
                        btn_right.visibility = View.GONE
                        if (mIsCheck) { tv_commit.visibility = View.GONE } else { tv_commit.visibility = View.VISIBLE }
                    } else {
                        btn_right.visibility = View.VISIBLE
                        tv_commit.visibility = View.GONE
                    }
                }
            }
        })
        rv_commit.adapter = mCommitAdapter

        tv_indicator.setOnClickListener { showCommit(true) }
        tv_commit.setOnClickListener { showCommit(true) }
        tv_commit_2.setOnClickListener { checkAndCommit() }
        // No bounds check is made here. The scroll listener hides this arrow on the last page and
        // the left arrow on the first.
        btn_right.setOnClickListener {
            val data = mAdapter.data
            if (data != null && data.isNotEmpty()) {
                recycler_view.smoothScrollToPosition(mCurrentPosition + 1)
            }
        }
        btn_left.setOnClickListener {
            val data = mAdapter.data
            if (data != null && data.isNotEmpty()) {
                recycler_view.smoothScrollToPosition(mCurrentPosition - 1)
            }
        }

        // In check mode a back button is shown. With review allowed, the scores alert shows unless
        // its preference is false, the check data loads, and finishStudy also runs when the Finish
        // extra is set. Without review, dismissing the dialog closes the screen.
        if (mIsCheck) {
            btn_back.visibility = View.VISIBLE
            btn_back.setOnClickListener { super.finish() }
            if (mIsCanReview) {
                if (SpUtils.getBoolean("check_scores_alert", true)) {
                    CheckScoresAlertDialog(this).show()
                }
                mViewModel.checkAssessment()
                if (mIsFinish) {
                    mViewModel.finishStudy()
                }
            } else {
                AlertDialog.Builder(this)
                    .setMessage("考试暂不支持回看答案")
                    .setPositiveButton("确定") { _, _ -> }
                    .setOnDismissListener { super.finish() }
                    .show()
            }
        } else {
            btn_back.visibility = View.GONE
            // Exam mode loads the questions, and their arrival starts the timer.
            mViewModel.getAssessment()
        }

        addBottomSheet()

    }

    // During a running exam the activity may only be closed by committing or giving up
    override fun finish() {
        // Outside check mode the call is ignored, so back presses do nothing during a live exam.
        if (mIsCheck) {
            super.finish()
        }
    }

    private fun checkAndCommit(compulsory: Boolean = false) {
        // Finds the first question whose checkedSet is null or empty. Unless compulsory is true,
        // any such question blocks the commit and a toast appears instead.
        var checkb = mAdapter.data.firstOrNull { if (it.checkedSet != null) { it.checkedSet!!.isEmpty() } else { true } }

        if (compulsory || checkb == null) {
            // One set is reused for every question and cleared at the start of each mapping step.
            val set = HashSet<String>()
            val answerList = mAdapter.data.map {
                set.clear()
                if (it.checkedSet == null || it.checkedSet!!.isEmpty()) {
                    // An unanswered question is sent with an empty answer and marked incorrect.
                    AssAnswerDto(it.quesObj.questId, "", false)
                } else {

                    it.options.forEach { vo ->
                        if (vo.correct) set.add(vo.answerObj.answerId.toString())
                    }

                    // An answer is correct when the number of selected answers equals the number
                    // of correct ones and removing the selected ones leaves nothing. For example,
                    // correct {3,5} with checked {5,3} is true, but checked {3,4} leaves {5} and
                    // is false.
                    val correct = if (it.checkedSet!!.size == set.size) {
                        set.removeAll(it.checkedSet!!)
                        set.isEmpty()
                    } else {
                        false
                    }

                    // Selected ids are joined with commas in the set's iteration order.
                    val answer = it.checkedSet?.joinToString(",") ?: ""
                    AssAnswerDto(it.quesObj.questId, answer, correct)
                }
            }
            mViewModel.commitAnswer(answerList)
        } else {
            toast("还有题目没有做完")
        }
    }

    private fun showCommit(show: Boolean) {
        val params = cl_commit.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior as BottomSheetBehavior<*>

        if (show) {
            // Collapsed is the visible state of the sheet. Its data is refreshed on every open so
            // the current-question marker follows mCurrentPosition.
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            mCommitAdapter.replaceData(mAdapter.data)
        } else {
            behavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    private fun addBottomSheet() {
        val params = cl_commit.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior as BottomSheetBehavior<*>

        // The sheet starts hidden. Its behavior object comes from cl_commit's CoordinatorLayout
        // params.
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // The previous state is kept so the backdrop fades in only when the sheet leaves the
            // hidden state, not on every later change.
            var oldState = BottomSheetBehavior.STATE_HIDDEN
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (oldState == BottomSheetBehavior.STATE_HIDDEN && newState != BottomSheetBehavior.STATE_HIDDEN) {
                    ViewCompat.animate(bg_bottom_sheet).alpha(1f).setDuration(300).start()
                }

                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    ViewCompat.animate(bg_bottom_sheet).alpha(0f).setDuration(300).start()
                }

                oldState = newState
            }

        })

        // Touching the dimmed backdrop hides an open sheet and consumes the touch. While the sheet
        // is hidden it returns false, so the touch passes through.
        bg_bottom_sheet.setOnTouchListener { _, _ ->
            val state = behavior.state
            if (state != BottomSheetBehavior.STATE_HIDDEN) {
                behavior.state = BottomSheetBehavior.STATE_HIDDEN
                true
            } else {
                false
            }
        }
    }

    companion object {
        const val REQUEST_CODE = 13420

        /**
         * The time is given in minutes and stored in seconds, so 30 becomes 1800, the same as the
         * default. By default canReview is true and check is false, which opens a live exam.
         */
        fun start(activity: Activity, courseTypeEnum: CourseTypeEnum, wareId: Long, assId: Long, time: Int, check: Boolean = false, finish: Boolean = false, canReview: Boolean = true) {
            activity.startActivityForResult(
                Intent(activity, CouresewareExamActivity::class.java)
                    .putExtra("CourseTypeEnum", courseTypeEnum)
                    .putExtra("AssId", assId)
                    .putExtra("WareId", wareId)
                    .putExtra("Time", time * 60)
                    .putExtra("Check", check)
                    .putExtra("Finish", finish)
                    .putExtra("CanReview", canReview)
                , REQUEST_CODE
            )

        }
    }

}
