/*
 * Drives the home screen: a banner carousel of notices, a list of latest notices, and entry tiles
 * that open course, coach and charter screens. onViewCreated sets up the RecyclerView, registers
 * LiveData observers on an activity-scoped MainViewModel, sets the click listeners and the banner,
 * and then requests both notice sets. The results come back through the observers, which refill
 * the backing lists and redraw. Banner clicks and list clicks both record a read and then go
 * through jumpNoticeItem, which routes by notice type. The e-classroom tile first asks the view
 * model whether the base program is finished, and that answer decides which course screen the tile
 * opens from then on.
 */
package com.raldeto.ufs.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.raldeto.ufs.BehaviorEnum
import com.raldeto.ufs.R
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.ui.PDFActivity
import com.raldeto.ufs.ui.PlayVideoActivity
import com.raldeto.ufs.ui.coach.CoachActivity
import com.raldeto.ufs.ui.community.activities.ActivitiesDetailActivity
import com.raldeto.ufs.ui.community.casecenter.CaseDetailActivity
import com.raldeto.ufs.ui.community.questionanswer.QuestionAnswerDetailActivity
import com.raldeto.ufs.ui.course.CourseActivity
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.ui.course.detail.CourseDetailActivity
import com.raldeto.ufs.widget.toast
import com.youth.banner.Transformer
import com.youth.banner.listener.OnBannerListener
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment() {
    companion object {
        val TAG = HomeFragment::class.simpleName

        /**
         * Attaches an empty Bundle, so arguments is non-null for every instance made here.
         */
        fun newInstance() = HomeFragment().apply {
            arguments = Bundle()
        }
    }

    private lateinit var manager: LinearLayoutManager
    // Image URLs handed to the banner; the notice-up observer refills this list in place, one URL
    // per notice that carries an imgUrl, in response order.
    private var images: MutableList<String> = mutableListOf()
    // Banner notices; a banner click at position p reads noticeUpData[p].
    private var noticeUpData = mutableListOf<BannerNoticeDto>()
    // Backing list of the notice adapter; the observers clear and refill this same list object and
    // then call notifyDataSetChanged, and the field is never reassigned.
    private var noticeDownData = mutableListOf<BannerNoticeDto>()
    private lateinit var adapter: HomeNoticeAdapter
    // Stays null until the first successful base-program answer arrives. While it is null, answers
    // go through checkState and may open a course screen automatically, and visibleChanged does
    // not refresh the answer.
    internal var isFinishBaseProgram:Boolean? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        manager = LinearLayoutManager(getContext())
        manager.isSmoothScrollbarEnabled = true
        manager.isAutoMeasureEnabled = true
        recycler_view.layoutManager = manager
        recycler_view.setHasFixedSize(true)
        recycler_view.isNestedScrollingEnabled = false
        adapter = HomeNoticeAdapter(noticeDownData)
        recycler_view.adapter = adapter
        // The observers are registered before the requests below are sent. initListener needs
        // adapter to exist already, because it attaches the item click listener to it.
        registerViewModel()
        initListener()
        initBanner()

        //获取banner数据
        mViewModel.bannerNoticeUp()
        //获取最新资讯
        mViewModel.bannerNoticeDown()
    }

    private fun initBanner() {
        //设置指示器样式
        home_banner.setBannerStyle(1)
        //设置指示器位置
        home_banner.setIndicatorGravity(6)
        home_banner.setImageLoader(BannerImageLoader())
        // Starts with whatever images holds, which is empty on first creation; the notice-up
        // observer sets the list again and restarts the banner once data arrives.
        home_banner.setImages(images)
        home_banner.setBannerAnimation(Transformer.DepthPage)
        //启动轮播又点击事件
        home_banner.isAutoPlay(true)
        //设置轮播时间
        home_banner.setDelayTime(2500)
        home_banner.setIndicatorGravity(6)

        home_banner.setBannerAnimation(Transformer.Default)
        home_banner.setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {
                val bannerItem = noticeUpData[position]
                // Records a read only when the notice has an id, then opens the notice the same
                // way a list item is opened.
                bannerItem.id?.toLong()?.let { mViewModel.addReadNum(it) }
                jumpNoticeItem(bannerItem)
            }

        })
    }


    override fun onStart() {
        super.onStart()
        // Auto-play runs only while the fragment is started; onStop halts it.
        home_banner.startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        home_banner.stopAutoPlay()
    }

    // Scoped to the host activity, so it is shared with anything else that gets MainViewModel from
    // that activity. Because of activity!!, the first use must happen while the fragment is
    // attached.
    private val mViewModel: MainViewModel by lazy {
        ViewModelProviders.of(activity!!).get(MainViewModel::class.java)
    }


    private fun registerViewModel() {

        // The first successful answer opens a course screen by itself only while
        // isFinishBaseProgram is still null and the answer is not one retained from before this
        // fragment registered; later answers just rebind the cl_e_classroom click to
        // open the same screen directly.
        var replayedAnswer = mViewModel.mIsFinishBaseProgramLiveData.value != null
        mViewModel.mIsFinishBaseProgramLiveData.observe(this, Observer { state->
            val autoOpen = isFinishBaseProgram == null && !replayedAnswer
            // The first delivery, whichever it is, clears replayedAnswer, so every later delivery
            // counts as a fresh answer.
            replayedAnswer = false
            if (isFinishBaseProgram == null) {
                checkState(state)
            }
            if (state.state == HttpStateEnum.SUCCESS){
                UserApp.user?.update(isFinishBaseProgram =  state.t?.isFinishBaseProgram)
                // Example: isFinishBaseProgram false with programId 12 goes to the else branch and
                // opens the BASIC detail for program 12. A programId of 0 opens the SENIOR list
                // even when isFinishBaseProgram is false.
                if (state.t?.isFinishBaseProgram == true || state.t?.programId == 0L){
                    //如果还没有进入到进阶课程列表
                    if (autoOpen) {
                        mViewModel.behaviorRecord(BehaviorEnum.SENIOR)
                        CourseActivity.start(getContext()!!,CourseTypeEnum.SENIOR)
                    }
                    // Replaces the listener set in initListener, so later taps open the screen
                    // directly instead of asking the view model again.
                    cl_e_classroom.setOnClickListener {
                        mViewModel.behaviorRecord(BehaviorEnum.SENIOR)
                        CourseActivity.start(getContext()!!,CourseTypeEnum.SENIOR)
                    }

                }else{
                    //进入基础课程详情
                    if (autoOpen) {
                        mViewModel.behaviorRecord(BehaviorEnum.SENIOR)
                        CourseDetailActivity.start(getContext()!!,CourseTypeEnum.BASIC,programId = state.t?.programId)
                    }
                    cl_e_classroom.setOnClickListener {
                        mViewModel.behaviorRecord(BehaviorEnum.SENIOR)
                        CourseDetailActivity.start(getContext()!!,CourseTypeEnum.BASIC,programId = state.t?.programId)
                    }
                }
                // Assigned only on success, so a loading or error state leaves it null and the
                // next answer can still open a screen automatically.
                isFinishBaseProgram = state.t?.isFinishBaseProgram
            }
        })

        mViewModel.mAddReadNumLiveData.observe(this) { state ->
            when (state.state) {
                HttpStateEnum.LOADING -> {

                }
                HttpStateEnum.SUCCESS -> {

                }
                else -> {

                }
            }
        }
        mViewModel.mNoticeUpLiveData.observe(this) { state ->
            when (state.state) {
                HttpStateEnum.LOADING -> {

                }
                HttpStateEnum.SUCCESS -> {
                    if (images.size > 0) {
                        images.clear()
                    }
                    if (noticeUpData.size > 0) {
                        noticeUpData.clear()
                    }
                    state.t?.let { noticeUpData.addAll(it) }
                    state.t?.let {
                        if (it.isNotEmpty()) {
                            for (banner in it) {
                                banner.imgUrl?.let { it1 -> images.add(it1) }
                            }
                        }
                    }
                    home_banner.setImages(images)
                    // Restarts the banner after the rebuilt image list has been set.
                    home_banner.start()
                }
                // On error the images are emptied, but noticeUpData keeps its earlier entries.
                HttpStateEnum.ERROR -> {
                    images.clear()
                    home_banner.setImages(images)
                }
            }
        }
        mViewModel.mNoticeDownLiveData.observe(this) { state ->
            when (state.state) {
                HttpStateEnum.LOADING -> {

                }
                HttpStateEnum.SUCCESS -> {
                    if (noticeDownData.size > 0) {
                        noticeDownData.clear()
                    }
                    state.t?.let { noticeDownData.addAll(it);adapter.notifyDataSetChanged() }
                }
                // An error clears the list and redraws it, so the section shows no notices.
                HttpStateEnum.ERROR -> {
                    if (noticeDownData.size > 0) {
                        noticeDownData.clear()
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun initListener() {
        cl_mogul_classroom.setOnClickListener {
            mViewModel.behaviorRecord(BehaviorEnum.MOGUL)
            CourseActivity.start(getContext()!!,CourseTypeEnum.MOGUL)
        }
        btn_constitution.setOnClickListener {
            CollegeCharterActivity.start(getContext()!!)
        }
        cl_e_classroom.setOnClickListener {
            // This is the starting behaviour of the tile: ask the view model for the base-program
            // state. The mIsFinishBaseProgramLiveData observer then opens the screen and rebinds
            // this tile.
            mViewModel.isFinishBaseProgram()
        }

        //点击banner列表item(最新咨询/公告)
        adapter.setOnItemClickListener { _, _, position ->
            val noticeItem = noticeDownData[position]
            noticeItem.id?.toLong()?.let { mViewModel.addReadNum(it) }
            jumpNoticeItem(noticeItem)
        }

        cl_star_coach.setOnClickListener {
            mViewModel.behaviorRecord(BehaviorEnum.COACH)
            CoachActivity.start(getContext()!!)
        }

        //线下教学
        cl_offline_teach.setOnClickListener {
            mViewModel.behaviorRecord(BehaviorEnum.OFFLINE)
            CourseActivity.start(getContext()!!,CourseTypeEnum.OFFLINE)
        }
    }


    // Routes by noticeType; a null notice or an unmatched type does nothing. Types 3 and 4 need
    // fileUrl, and types 5, 7 and 8 need relatedId; each is skipped when that value is null.
    private fun jumpNoticeItem(noticeDto: BannerNoticeDto?) {
        when (noticeDto?.noticeType) {
            //1、查看最新资讯/公告
            1 -> {
                BannerNotifyActivity.start(
                    getContext()!!,
                    noticeDto.imgUrl,
                    noticeDto.noticeName,
                    noticeDto.content
                )
            }
            //2、跳转课程详情
            2 -> {
                // relatedType is mapped through CourseTypeEnum.check. Only SENIOR and MOGUL open a
                // detail screen; any other result, or a null relatedType, does nothing.
                if (noticeDto.relatedType?.let { CourseTypeEnum.check(it) } == CourseTypeEnum.SENIOR){
                    CourseDetailActivity.start(getContext()!!,CourseTypeEnum.SENIOR,programId = noticeDto.relatedId)
                }else if (noticeDto.relatedType?.let { CourseTypeEnum.check(it) } == CourseTypeEnum.MOGUL){
                    CourseDetailActivity.start(getContext()!!,CourseTypeEnum.MOGUL,programId = noticeDto.relatedId)
                }
            }
            //3、查看课程实录
            3 -> {
                noticeDto.fileUrl?.let { PDFActivity.start(getContext()!!, it,noticeDto.fileName) }

            }
            //4、查看视频回放
            4 -> {
                noticeDto.fileUrl?.let { PlayVideoActivity.start(getContext()!!, it) }
            }
            //5、查看精彩活动详情
            5 -> {
                // These detail screens are started with the fragment itself, while the branches
                // above pass a Context.
                noticeDto.relatedId?.let { ActivitiesDetailActivity.start(this, it) }
            }
            //6、点击问卷
            6 -> {
                toast(this,"问卷暂未开放")
            }
            //7、查看精彩案例详情
            7 -> {
                noticeDto.relatedId?.let { CaseDetailActivity.start(this, it) }
            }
            //8、查看精彩问答详情
            8 -> {
                noticeDto.relatedId?.let { QuestionAnswerDetailActivity.start(this, it) }
            }
            else -> {
            }
        }
    }

    // Each time the fragment becomes visible, the latest notices are reloaded. The base-program
    // state is refreshed only after an earlier answer has set isFinishBaseProgram, and since the
    // field is then non-null, that refresh never opens a screen automatically.
    override fun visibleChanged(visible: Boolean, firstTime: Boolean) {
        super.visibleChanged(visible, firstTime)
        if (visible) {
            mViewModel.bannerNoticeDown()
            if (isFinishBaseProgram != null){
                mViewModel.isFinishBaseProgram()
            }
        }
    }
}
