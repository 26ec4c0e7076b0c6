/*
 * Shows one course's detail screen: a header, a study-status panel and a pager with one courseware
 * page per stage. Each resume requests the course detail. A successful detail result requests the
 * stages and redraws the header and status. The stage result then builds or reuses the pager's
 * fragments. Join, leave, upvote and start-learning actions each end by requesting the detail
 * again, so the screen redraws through that same path. The header is first filled from the
 * launching CourseDto, if one was passed, until the detail arrives.
 */
package com.raldeto.ufs.ui.course.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.lib.utils.Tools
import com.raldeto.ufs.ui.IntroduceDialog
import com.raldeto.ufs.ui.community.CommunityTypeEnum
import com.raldeto.ufs.ui.course.CourseDto
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.ui.course.StudyStatusEnum
import com.raldeto.ufs.ui.course.comment.CourseCommentActivity
import com.raldeto.ufs.ui.course.ware.CoursewareFragment
import com.raldeto.ufs.widget.toast
import kotlinx.android.synthetic.main.activity_course_detail.*

class CourseDetailActivity : BaseActivity() {

    // Built on first access, which is the theme choice in onCreate, so the view model exists
    // before any observer is attached.
    internal val mViewModel: CourseDetailViewModel by lazy { CourseDetailViewModelProvider(this)() }
    private val mPagerAdapter by lazy { PagerAdapterProvider(this)() }
    // Holds one CoursewareFragment per pager page. The stage observer either keeps this list or
    // rebuilds it, and the pager adapter is told to refresh after every successful stage result.
    internal val fragments = mutableListOf<CoursewareFragment>()
    // Index of the page currently selected in the pager. It is written only by the page listener
    // below and is internal so other classes can read it.
    internal var mSelectPosition = 0
    private val mStageAdapter by lazy { StageAdapterProvider(this)() }
    // Built lazily on the first introduce click. The introduction text from the view model and the
    // resolved colorPrimary of the current theme are read once at that moment, so later detail
    // reloads do not change what the dialog shows.
    private val mIntroduceDialog: IntroduceDialog by lazy {
        val value = TypedValue()
        theme.resolveAttribute(R.attr.colorPrimary, value, true)
        IntroduceDialog.newInstance(mViewModel.getIntroduce(), "详细介绍", value.data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setTheme has to run before setContentView so the inflated layout picks up the colour for
        // the course type. BASIC and SENIOR share the orange theme.
        when (mViewModel.courseTypeEnum) {
            CourseTypeEnum.BASIC -> {
                setTheme(R.style.AppTheme_Orange)
            }
            CourseTypeEnum.MOGUL -> {
                setTheme(R.style.AppTheme_Amber)
            }
            CourseTypeEnum.SENIOR -> {
                setTheme(R.style.AppTheme_Orange)
            }
            CourseTypeEnum.OFFLINE -> {
                setTheme(R.style.AppTheme_Blue)
            }
        }
        setContentView(R.layout.activity_course_detail)
        //课程阶段数据
        mViewModel.stagesLiveData.observe(this, Observer {
            // Non-success results only reach checkState below, so neither the fragment list nor
            // the pager is touched while loading or on error.
            if (it.state == HttpStateEnum.SUCCESS) {
                if (it.t.isNullOrEmpty()) {
                    // A course without stages gets a single page, with the course id passed in
                    // both id positions. On a repeated empty result that page is kept, and only
                    // its visible hint is set again.
                    if (fragments.isEmpty()) {
                        fragments.add(
                            CoursewareFragment.newInstance(
                                mViewModel.courseTypeEnum,
                                mViewModel.courseId,
                                mViewModel.courseId
                            )
                        )
                    } else {
                        fragments[view_pager.currentItem].userVisibleHint = true
                    }
                } else {
                    // The stage list is bound only here, so it stays without an adapter for
                    // courses that have no stages. The page listener relies on that when it checks
                    // for a null adapter.
                    rv_stage.adapter = mStageAdapter
                    mStageAdapter.replaceData(it.t)
                    // The fragments are reused only when the counts match. For example, 3 stages
                    // against 3 fragments keeps them, while 4 stages against 3 fragments clears
                    // the list and builds 4 new pages in stage order.
                    if (it.t.size == fragments.size && fragments.isNotEmpty()) {
                        fragments[view_pager.currentItem].userVisibleHint = true
                    } else {
                        fragments.clear()
                        it.t!!.forEach { stageDto ->
                            fragments.add(
                                CoursewareFragment.newInstance(
                                    mViewModel.courseTypeEnum,
                                    mViewModel.courseId,
                                    stageDto.stageId,
                                    stageDto.stageName
                                )
                            )
                        }
                    }
                }
                mPagerAdapter.notifyDataSetChanged()
            }
            // Runs for every state, success included, after the pager has been updated.
            checkState(it)
        })
        //课程详情数据
        mViewModel.detailLiveData.observe(this, Observer {
            when (it.state) {
                HttpStateEnum.LOADING -> {
                    // LOADING shows the progress UI. SUCCESS does not dismiss it here, and the
                    // follow-up stage request ends in checkState.
                    showLoading()
                }
                HttpStateEnum.ERROR -> {
                    dismissLoading()
                    toast(it.msg)
                }
                HttpStateEnum.SUCCESS -> {
                    // Every successful detail load also reloads the stages, which is why the stage
                    // observer has to cope with fragments that already exist.
                    mViewModel.getCourseStages()
                    stateData(it.t!!)
                }
                else -> {
                }
            }
        })
        //开始学习
        mViewModel.startLearningLiveData.observe(this, Observer {
            when (it.state) {
                HttpStateEnum.LOADING -> {
                    showLoading()
                }
                HttpStateEnum.ERROR -> {
                    dismissLoading()
                    toast(it.msg)
                }
                HttpStateEnum.SUCCESS -> {
                    // After starting to learn, the detail is fetched again so the status panel
                    // switches to its new state.
                    mViewModel.getCourseDetail()
                }
                else -> {
                }
            }
        })
        //收藏精品课程
        mViewModel.collectLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.LOADING) {
                // The collect button is disabled while a request is in flight so it cannot be
                // tapped twice. Its selected state becomes true only after the server confirms.
                title_view.rightButton.isEnabled = false
            } else if (it.state == HttpStateEnum.SUCCESS) {
                title_view.rightButton.isEnabled = true
                title_view.rightButton.isSelected = true
            } else if (it.state == HttpStateEnum.ERROR) {
                title_view.rightButton.isEnabled = true
            }
        })
        //取消收藏精品课程
        mViewModel.unCollectLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.LOADING) {
                // This mirrors the collect observer: success clears the selected state, and an
                // error only re-enables the button, so it keeps its previous look.
                title_view.rightButton.isEnabled = false
            } else if (it.state == HttpStateEnum.SUCCESS) {
                title_view.rightButton.isEnabled = true
                title_view.rightButton.isSelected = false
            } else if (it.state == HttpStateEnum.ERROR) {
                title_view.rightButton.isEnabled = true
            }
        })
        //参训
        mViewModel.joinOfflineLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                // Joining changes the offline status codes, so the detail is reloaded to redraw
                // the buttons.
                mViewModel.getCourseDetail()
            }
        })
        //请假
        mViewModel.leaveOfflineLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                mViewModel.getCourseDetail()
            }
        })
        //点赞课程
        mViewModel.upvoteData.observe(this, Observer {
            checkState(it)
            // The upvote count and icon come from the detail, so they update only after this
            // reload.
            if (it.state == HttpStateEnum.SUCCESS) {
                mViewModel.getCourseDetail()
            }
        })
        //课程更新检查
        mViewModel.checkUpdateLiveData.observe(this, CourseChangeObserver<Boolean>(this))
        //更新课程
        mViewModel.updateCourseLiveData.observe(this, Observer {
            checkState(it)
        })

        //轮播
        view_pager.adapter = mPagerAdapter
        // Only onPageSelected does any work. The other two callbacks are required by the interface
        // and are left empty.
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                mSelectPosition = position
                if (rv_stage.adapter != null) {
                    // Keeps the stage list scrolled to the selected page, and redraws it so the
                    // items can reflect mSelectPosition.
                    rv_stage.smoothScrollToPosition(position)
                    mStageAdapter.notifyDataSetChanged()
                }
            }
        })

        //课程详情
        val courseDto = intent.getParcelableExtra<CourseDto>("CourseDto")
        // When the launcher passed a CourseDto, the header is drawn at once instead of waiting for
        // the network detail.
        if (courseDto != null) {
            courseData(courseDto)
        }

        // 检查课程更新
        mViewModel.checkUpdate()
    }

    /**
     * 课程详情数据
     */
    private fun courseData(courseDto: CourseDto) {
        //详细介绍
        btn_introduce.setOnClickListener {
            // The lazy dialog is created on the first tap and the same instance is shown on every
            // later tap.
            mIntroduceDialog.show(
                supportFragmentManager,
                IntroduceDialog.TAG
            )
        }
        // BASIC and SENIOR label with the third-level category, MOGUL and OFFLINE with the
        // first-level one. A null or empty name hides the label.
        when (mViewModel.courseTypeEnum) {
            CourseTypeEnum.BASIC -> {
                if (courseDto.thirdCategoryName.isNullOrEmpty()) {
                    tv_category.visibility = View.GONE
                } else {
                    tv_category.visibility = View.VISIBLE
                    // Concatenating with an empty string turns the nullable name into a String,
                    // although the isNullOrEmpty check above already excludes null.
                    val sb = "" + courseDto.thirdCategoryName
                    tv_category.text = sb
                }
                title_view.hasRightButton(false)
            }
            CourseTypeEnum.MOGUL -> {
                if (courseDto.firstCategoryName.isNullOrEmpty()) {
                    tv_category.visibility = View.GONE
                } else {
                    tv_category.visibility = View.VISIBLE
                    val sb = "" + courseDto.firstCategoryName
                    tv_category.text = sb
                }
                title_view.hasRightButton(false)
            }
            CourseTypeEnum.SENIOR -> {
                if (courseDto.thirdCategoryName.isNullOrEmpty()) {
                    tv_category.visibility = View.GONE
                } else {
                    tv_category.visibility = View.VISIBLE
                    val sb = "" + courseDto.thirdCategoryName
                    tv_category.text = sb
                }
                title_view.hasRightButton(true)
                // Only SENIOR courses get the collect button. Its selected state is read from
                // enable, which stateData copies from the detail before calling here.
                title_view.rightButton.isSelected = courseDto.enable
                title_view.setRightButtonListener(CourseDataClickListener(this))
            }
            CourseTypeEnum.OFFLINE -> {
                if (courseDto.firstCategoryName.isNullOrEmpty()) {
                    tv_category.visibility = View.GONE
                } else {
                    tv_category.visibility = View.VISIBLE
                    val sb = "" + courseDto.firstCategoryName
                    tv_category.text = sb
                }
                title_view.hasRightButton(false)
            }
        }

        //精品课程
        when (mViewModel.courseTypeEnum) {
            CourseTypeEnum.MOGUL, CourseTypeEnum.SENIOR -> {
                rl_msg_view.visibility = View.VISIBLE
                tv_watch_num.text = courseDto.readNum.toString()
                tv_upvote_num.text = courseDto.upvoteNum.toString()
                tv_talk_num.text = courseDto.commentNum.toString()
                // Only the icon shows whether the user has upvoted. The count text is always taken
                // straight from the DTO.
                if (courseDto.isUpvote) {
                    tv_upvote_num.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_upvoted_white,
                        0,
                        0,
                        0
                    )
                } else {
                    tv_upvote_num.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_upvote_white,
                        0,
                        0,
                        0
                    )
                }
                tv_upvote_num.setOnClickListener { mViewModel.upvote() }
                val listener = View.OnClickListener {
                    // The course id comes from the launching intent, with -1 if it is missing.
                    // SENIOR maps to E_COURSE, and everything else in this branch, meaning MOGUL,
                    // maps to OFFLINE_COURSE.
                    CourseCommentActivity.start(
                        this,
                        intent.getLongExtra("CourseId", -1),
                        courseDto.commentNum,
                        courseDto.programName,
                        if (mViewModel.courseTypeEnum == CourseTypeEnum.SENIOR) CommunityTypeEnum.E_COURSE
                        else CommunityTypeEnum.OFFLINE_COURSE
                    )
                }
                tv_talk_num.setOnClickListener(listener)
                iv_right.setOnClickListener(listener)
            }
            else -> {
                rl_msg_view.visibility = View.GONE
            }
        }

        tv_course_name.text = courseDto.programName
        // Shows 0 points when the loaded detail marks the program as compulsory (isCompulsory ==
        // 1). Otherwise it shows the DTO's bonusPoint, including before any detail has loaded,
        // when courseDetailDto is still null.
        layout_online_status.findViewById<TextView>(R.id.tv_point).text =
            if (mViewModel.courseDetailDto?.program?.isCompulsory == 1) "0"
            else courseDto.bonusPoint.toString()
        // This method runs again on every detail reload, so the image is reloaded and the click
        // listeners are replaced each time.
        GlideApp.with(this).load(courseDto.pic)
            .into(iv_img)
    }

    /**
     * 课程状态数据
     */
    private fun stateData(courseDetailDto: CourseDetailDto) {
        //基本信息
        if (courseDetailDto.program != null) {
            // The detail carries enable and isUpvote at its top level, so they are copied onto the
            // program before it is passed on. courseData reads both fields from the CourseDto.
            val program = courseDetailDto.program
            program.enable = courseDetailDto.enable
            program.isUpvote = courseDetailDto.isUpvote
            courseData(program)
        }

        //状态
        when (StudyStatusEnum.check(courseDetailDto.studyStatus)) {
            StudyStatusEnum.NONE -> {
                layout_status_progressing.visibility = View.GONE
                // In the NONE state, only OFFLINE courses use the join/leave panel. Every other
                // type shows the online panel with a start button.
                if (mViewModel.courseTypeEnum == CourseTypeEnum.OFFLINE) {
                    layout_offline_status.visibility = View.VISIBLE
                    layout_online_status.visibility = View.GONE
                    val studyStatus = courseDetailDto.stuStatus
                    val status = courseDetailDto.classes?.classStatus
                    // stuStatus decides the panel first, and classStatus is consulted only for
                    // codes 2 and 8. Codes not listed here, such as 4 or 7, leave the buttons and
                    // texts exactly as the previous render set them.
                    when (studyStatus) {
                        0, 1, 3 -> { // 暂无课程安排
                            layout_offline_status.findViewById<Button>(R.id.btn_join).visibility =
                                View.GONE
                            layout_offline_status.findViewById<Button>(R.id.btn_multi).visibility =
                                View.VISIBLE
                            layout_offline_status.findViewById<Button>(R.id.btn_multi).text =
                                "暂无课程安排"
                            layout_offline_status.findViewById<Button>(R.id.btn_multi).isEnabled =
                                false
                            iv_state.setImageResource(R.drawable.icon_study_none)
                            tv_state.text = getString(R.string.study_none_start)
                        }
                        5, 6 -> {// 已取消
                            layout_offline_status.findViewById<Button>(R.id.btn_join).visibility =
                                View.GONE
                            layout_offline_status.findViewById<Button>(R.id.btn_multi).visibility =
                                View.VISIBLE
                            layout_offline_status.findViewById<Button>(R.id.btn_multi).text =
                                "已取消"
                            layout_offline_status.findViewById<Button>(R.id.btn_multi).isEnabled =
                                false
                            iv_state.setImageResource(R.drawable.icon_study_none)
                            tv_state.text = "已取消"
                        }
                        2, 8 -> {
                            when (status) {
                                // Only when classStatus is 3, 4 or 5 do both buttons become active
                                // with listeners attached. Any other value, including a null
                                // classes object, falls to the waiting state.
                                3, 4, 5 -> {
                                    layout_offline_status.findViewById<Button>(R.id.btn_join).visibility =
                                        View.VISIBLE
                                    layout_offline_status.findViewById<Button>(R.id.btn_multi).visibility =
                                        View.VISIBLE
                                    layout_offline_status.findViewById<Button>(R.id.btn_multi).text =
                                        "我要请假"
                                    layout_offline_status.findViewById<Button>(R.id.btn_multi).isEnabled =
                                        true
                                    iv_state.setImageResource(R.drawable.icon_study_none)
                                    tv_state.text = "已入选"
                                    //参训
                                    layout_offline_status.findViewById<Button>(R.id.btn_join)
                                        .setOnClickListener(JoinConfirmClickListener(this))
                                    //请假
                                    layout_offline_status.findViewById<Button>(R.id.btn_multi)
                                        .setOnClickListener(
                                            LeaveClickListener(
                                                this
                                            )
                                        )
                                }
                                //课程待公布
                                else -> {
                                    layout_offline_status.findViewById<Button>(R.id.btn_join).visibility =
                                        View.GONE
                                    layout_offline_status.findViewById<Button>(R.id.btn_multi).visibility =
                                        View.VISIBLE
                                    layout_offline_status.findViewById<Button>(R.id.btn_multi).text =
                                        "等待课程公布"
                                    layout_offline_status.findViewById<Button>(R.id.btn_multi).isEnabled =
                                        false
                                    iv_state.setImageResource(R.drawable.icon_study_none)
                                    tv_state.text = "已入选"
                                }
                            }
                        }

                        9 -> { //请假中
                            layout_offline_status.findViewById<Button>(R.id.btn_join).visibility =
                                View.GONE
                            layout_offline_status.findViewById<Button>(R.id.btn_multi).visibility =
                                View.VISIBLE
                            layout_offline_status.findViewById<Button>(R.id.btn_multi).text =
                                "请假中"
                            layout_offline_status.findViewById<Button>(R.id.btn_multi).isEnabled =
                                false
                            iv_state.setImageResource(R.drawable.icon_study_none)
                            tv_state.text = "已入选"
                        }
                        else -> {
                        }
                    }
                } else {
                    iv_state.setImageResource(R.drawable.icon_study_none)
                    tv_state.text = getString(R.string.study_none_start)
                    layout_offline_status.visibility = View.GONE
                    layout_online_status.visibility = View.VISIBLE
                    //开始学习
                    layout_online_status.findViewById<Button>(R.id.btn_start)
                        .setOnClickListener(ConsumePointsClickListener(this))
                }
            }
            StudyStatusEnum.PROCESSING -> {
                iv_state.setImageResource(R.drawable.icon_study_progressing)
                // The text gets a suffix with the end date, formatted as yyyy-MM-dd, only when the
                // program exists and force == 1. Otherwise the suffix is an empty string.
                tv_state.text = "${getString(R.string.study_progressing)}${if (courseDetailDto.program != null && courseDetailDto.program.force == 1) " | 开放至${TimeUtils.format(
                    courseDetailDto.program.forceEndDate,
                    "yyyy-MM-dd"
                )}" else ""}"
                statusProgressing(courseDetailDto.finishPercent)
            }
            StudyStatusEnum.FINISH -> {
                iv_state.setImageResource(R.drawable.icon_study_done)
                tv_state.text = getString(R.string.study_done)
                statusProgressing(courseDetailDto.finishPercent)
            }
            StudyStatusEnum.CANCEL -> {
                iv_state.setImageResource(R.drawable.icon_study_none)
                // CANCEL reuses the finished text but keeps the not-started icon. Like FINISH, it
                // still shows the progress panel.
                tv_state.text = getString(R.string.study_done)
                statusProgressing(courseDetailDto.finishPercent)
            }
        }
    }

    // Hides both action panels and shows the progress panel. progress is taken as a fraction:
    // 0.375 gives percent 37.5, the bar is set to 37 because toInt truncates, and the pointer's
    // horizontal bias is 0.375.
    private fun statusProgressing(progress: Double) {
        layout_offline_status.visibility = View.GONE
        layout_online_status.visibility = View.GONE
        layout_status_progressing.visibility = View.VISIBLE

        //进度条
        val percent = progress * 100
        val bar = Tools.addPercent(percent)
        layout_status_progressing.findViewById<TextView>(R.id.tv_progress).text = bar
        val params =
            layout_status_progressing.findViewById<Space>(R.id.pointer)
                .layoutParams as ConstraintLayout.LayoutParams
        // The layout params are changed and then assigned back, so the view requests a new layout
        // and the pointer moves.
        params.horizontalBias = progress.toFloat()
        layout_status_progressing.findViewById<Space>(R.id.pointer).layoutParams = params
        layout_status_progressing.findViewById<ProgressBar>(R.id.progress_bar).progress =
            percent.toInt()
    }

    companion object {
        /**
         * @param context 上下文
         * @param courseDto 课程对象
         */
        fun start(
            context: Context,
            typeEnum: CourseTypeEnum,
            courseDto: CourseDto? = null,
            programId: Long? = null
        ) {
            // The extra keys used here must match the ones read back, such as "CourseId" in the
            // comment launcher above.
            val intent = Intent(context, CourseDetailActivity::class.java)
            intent.putExtra("CourseTypeEnum", typeEnum)
            // CourseId is always written. It comes from programId when a CourseDto is given,
            // otherwise from programId, which may itself be null.
            if (courseDto == null) {
                intent.putExtra("CourseId", programId)
            } else {
                intent.putExtra("CourseDto", courseDto)
                intent.putExtra("CourseId", courseDto.programId)
            }
            context.startActivity(intent)
        }

    }

    // Reloading on every resume starts the detail-then-stages chain on first launch. It also
    // refreshes counts and status after returning from the comment screen or any other screen.
    override fun onResume() {
        super.onResume()
        mViewModel.getCourseDetail()
    }
}
