/*
 * Carries a launch request through intent extras into a CoursewareDetailViewModel, then fills a
 * horizontal, snapping pager either straight from the passed list or from the view model's
 * courseware list. mCurrentWareId is the state every path shares: pageChanged sets it from scrolls
 * and from showList, the record observer uses it to find the row to patch, and showList uses it to
 * land on the same ware after a reload. Reloads follow a successful finishStudy and an OK result
 * from the video, HTML, exam or survey screens. The view model is read before setContentView
 * because the theme depends on its typeEnum.
 */
package com.raldeto.ufs.ui.course.ware

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.ui.PDFActivity
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.ui.course.StudyStatusEnum
import com.raldeto.ufs.ui.course.ware.exam.CouresewareExamActivity
import com.raldeto.ufs.ui.course.ware.html.CoursewareHtmlActivity
import com.raldeto.ufs.ui.course.ware.survey.CouresewareSurveyActivity
import com.raldeto.ufs.ui.course.ware.video.CouresewareVideoActivity
import com.raldeto.ufs.widget.toast

/**
 * The courseware pager: one full page per courseware, swiped sideways, each opening its player,
 * exam or survey. It starts from a learning task (one ware), from an offline class room or from a
 * course stage (the list the caller shows, at the tapped ware); after a ware returns the list is
 * loaded again for fresh study states.
 */
class CoursewareDetailActivity : BaseActivity() {

    enum class StartFromEnum { TASK, OFFLINE_CLASS_ROOM, COURSE }

    companion object {
        fun startFromTask(context: Context, typeEnum: CourseTypeEnum, wareId: Long) {
            // A task launch passes no course and no list, so onCreate always fetches the wares
            // through the view model.
            start(context, typeEnum, 0L, wareId, StartFromEnum.TASK, null, 0, null)
        }

        fun startFromOfflineClassRoom(context: Context, typeEnum: CourseTypeEnum, courseId: Long, unitId: Long, list: List<Any>, index: Int) {
            start(context, typeEnum, courseId, unitId, StartFromEnum.OFFLINE_CLASS_ROOM, list, index, null)
        }

        /**
         * stageOrCourseOrWareId travels as the "Id" extra; list and index pick the opening ware
         * without a request.
         */
        fun startFromCourse(context: Context, typeEnum: CourseTypeEnum, courseId: Long, stageOrCourseOrWareId: Long, list: List<Any>, index: Int, stageName: String) {
            start(context, typeEnum, courseId, stageOrCourseOrWareId, StartFromEnum.COURSE, list, index, stageName)
        }

        /**
         * All three entry points end here, and each key written below is read back under the same
         * name by the view model factory or by onCreate, so a renamed key must change in both
         * places.
         */
        private fun start(context: Context, typeEnum: CourseTypeEnum, courseId: Long, id: Long, startFromEnum: StartFromEnum, list: List<Any>?, index: Int, stageName: String?) {
            val intent = Intent(context, CoursewareDetailActivity::class.java)
            intent.putExtra("CourseTypeEnum", typeEnum)
            intent.putExtra("CourseId", courseId)
            intent.putExtra("Id", id)
            intent.putExtra("StartFromEnum", startFromEnum)
            // Entries that are not CoursewareDto are dropped before parcelling; a null list writes
            // no extra, which onCreate treats the same as an empty one.
            list?.let { intent.putParcelableArrayListExtra("List", ArrayList(it.filterIsInstance<CoursewareDto>())) }
            intent.putExtra("Index", index)
            // Task and class room launches pass null, which leaves the stage title empty.
            intent.putExtra("StageName", stageName)
            context.startActivity(intent)
        }
    }

    /**
     * The factory reads its constructor arguments straight from the intent; both serializable
     * extras must be present, since the casts are to non-null types.
     */
    private val mViewModel: CoursewareDetailViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return CoursewareDetailViewModel(
                        intent.getSerializableExtra("CourseTypeEnum") as CourseTypeEnum,
                        intent.getLongExtra("CourseId", 0L),
                        intent.getLongExtra("Id", 0L),
                        intent.getSerializableExtra("StartFromEnum") as StartFromEnum) as T
            }
        }).get(CoursewareDetailViewModel::class.java)
    }

    private val mAdapter by lazy {
        // Looks up the platform's status bar height by resource name and falls back to 0 when it
        // is absent; the adapter receives it in pixels, as the window draws under the status bar
        // once FLAG_TRANSLUCENT_STATUS is set.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        CoursewareDetailAdapter(if (id > 0) resources.getDimensionPixelSize(id) else 0)
    }

    private val mLayoutManager by lazy { LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) }

    /**
     * The ware on screen; kept by id so a reloaded list opens at the same ware.
     */
    private var mCurrentWareId = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setTheme only affects views inflated after it, so this must stay before setContentView;
        // reading typeEnum here also creates the view model.
        when (mViewModel.typeEnum) {
            CourseTypeEnum.BASIC, CourseTypeEnum.SENIOR -> setTheme(R.style.AppTheme_Orange)
            CourseTypeEnum.MOGUL -> setTheme(R.style.AppTheme_Amber)
            CourseTypeEnum.OFFLINE -> setTheme(R.style.AppTheme_Blue)
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        setContentView(R.layout.activity_courseware_pager)
        findViewById<TextView>(R.id.btn_courseware_pager_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_courseware_pager_stage).text = intent.getStringExtra("StageName")

        val recyclerView = findViewById<RecyclerView>(R.id.rv_courseware_pager)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = mAdapter
        PagerSnapHelper().attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The page counts as changed only once scrolling stops; mid-swipe no item is
                // completely visible, and NO_POSITION is skipped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val position = mLayoutManager.findFirstCompletelyVisibleItemPosition()
                    if (position != RecyclerView.NO_POSITION) {
                        pageChanged(position)
                    }
                }
            }
        })
        // Both start buttons open the ware; tv_last opens the last exam answers, passed when
        // finalScore reaches passingScore, e.g. 80 against 60 passes. Without an assessment the
        // tap does nothing.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val item = mAdapter.data[position]
            when (view.id) {
                R.id.btn_start, R.id.btn_start_h5 -> open(item)
                R.id.tv_last -> item.assessment?.let { checkExam(item, it.finalScore >= it.passingScore) }
            }
        }

        // Each successful load replaces the whole list; showList then returns to the ware held in
        // mCurrentWareId.
        mViewModel.coursewareListLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                showList(it.t ?: emptyList())
            }
        })
        mViewModel.getRecordLiveData.observe(this, Observer {
            if (it.state == HttpStateEnum.SUCCESS) {
                // The record is attached by ware id rather than position, and only that row is
                // redrawn; if the list no longer holds the id, the record is dropped.
                val position = mAdapter.data.indexOfFirst { ware -> ware.wareId == mCurrentWareId }
                if (position >= 0) {
                    mAdapter.data[position].htmlRecordDto = it.t
                    mAdapter.notifyItemChanged(position)
                }
            }
        })
        mViewModel.finishStudyLiveData.observe(this, Observer {
            if (it.state == HttpStateEnum.SUCCESS) {
                // Reloading after a ware is marked studied brings fresh study states into the
                // pager.
                mViewModel.getCoursewareList()
            }
        })

        val list = intent.getParcelableArrayListExtra<CoursewareDto>("List")
        if (list.isNullOrEmpty()) {
            mViewModel.getCoursewareList()
        } else {
            // An index outside the list yields -1, which showList turns into the first page.
            mCurrentWareId = list.getOrNull(intent.getIntExtra("Index", 0))?.wareId ?: -1L
            showList(list)
        }
    }

    private fun showList(list: List<CoursewareDto>) {
        mAdapter.replaceData(list)
        // With ware ids [11, 12, 13] and mCurrentWareId 12 the pager opens at 1; an id not in the
        // list gives -1, clamped to 0.
        val position = list.indexOfFirst { it.wareId == mCurrentWareId }.coerceAtLeast(0)
        mLayoutManager.scrollToPosition(position)
        // Called directly so the counter and the HTML record update without waiting for a scroll;
        // on an empty list it returns at once.
        pageChanged(position)
    }

    private fun pageChanged(position: Int) {
        val item = mAdapter.data.getOrNull(position) ?: return
        mCurrentWareId = item.wareId
        // One-based: position 2 of five wares shows "3/5".
        findViewById<TextView>(R.id.tv_courseware_pager_index).text = "${position + 1}/${mAdapter.data.size}"
        // An HTML ware shows its reading progress, which comes from its own record.
        if (CoursewareTypeEnum.check(item.type) == CoursewareTypeEnum.HTML && !item.lock) {
            mViewModel.getH5Record(item.wareId)
        }
    }

    private fun open(item: CoursewareDto) {
        if (item.lock) {
            toast("该课件尚未解锁")
            return
        }
        // Shared by the survey, exam and PDF branches below.
        val finished = StudyStatusEnum.check(item.studyStatus) == StudyStatusEnum.FINISH
        val typeEnum = mViewModel.typeEnum
        when (CoursewareTypeEnum.check(item.type)) {
            CoursewareTypeEnum.VIDEO -> CouresewareVideoActivity.start(this, typeEnum, item.wareId, item.fileUrl ?: "")
            CoursewareTypeEnum.HTML -> CoursewareHtmlActivity.start(this, typeEnum, item.wareId, item.fileUrl ?: "")
            CoursewareTypeEnum.SURVEY ->
                CouresewareSurveyActivity.start(this, typeEnum, item.content, item.wareId, item.assessment?.assId ?: item.resourceId, finished)
            // An exam without an assessment does nothing; one both finished and passed opens its
            // answers, otherwise a new attempt starts with the exam's timesLimited.
            CoursewareTypeEnum.EXAM -> item.assessment?.let {
                val passed = it.finalScore >= it.passingScore
                if (finished && passed) {
                    checkExam(item, passed)
                } else {
                    CouresewareExamActivity.start(this, typeEnum, item.wareId, it.assId, it.timesLimited)
                }
            }
            CoursewareTypeEnum.PDF -> {
                // Same course type to theme mapping as onCreate.
                val theme = if (typeEnum == CourseTypeEnum.OFFLINE) R.style.AppTheme_Blue
                else if (typeEnum == CourseTypeEnum.MOGUL) R.style.AppTheme_Amber else R.style.AppTheme_Orange
                PDFActivity.start(this, item.fileUrl, item.fileName ?: item.content, theme)
                // A PDF counts as studied once it is opened.
                if (!finished) {
                    // Its success reaches finishStudyLiveData, which reloads the list.
                    mViewModel.finishStudy(item.wareId)
                }
            }
            // The after-class survey is opened from the class room list, never from this pager.
            CoursewareTypeEnum.SPECIAL_SURVEY -> {
            }
        }
    }

    /**
     * Opens the last answers of an exam; a passed exam is marked studied from there.
     */
    private fun checkExam(item: CoursewareDto, passed: Boolean) {
        val assessment = item.assessment ?: return
        // canReview is true for any review value other than 0.
        CouresewareExamActivity.start(this, mViewModel.typeEnum, item.wareId, assessment.assId, assessment.timesLimited,
                check = true, finish = passed, canReview = assessment.review != 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only an OK result from these four screens reloads the list; a cancelled return keeps
            // the current pages.
            CouresewareVideoActivity.REQUEST_CODE,
            CoursewareHtmlActivity.REQUEST_CODE,
            CouresewareExamActivity.REQUEST_CODE,
            CouresewareSurveyActivity.REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                mViewModel.getCoursewareList()
            }
        }
    }
}
