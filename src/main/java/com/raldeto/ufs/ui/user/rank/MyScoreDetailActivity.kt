/*
 * Shows a paged detail list for one of four score kinds, chosen by the MyTypeEnum extra that start
 * passes in. onCreate reads the extras, initValue and initAdapter set up the list for that kind,
 * and registerRequest then observes the view model's four LiveData streams. The integral,
 * login-days and study-length kinds pass page requests and results through LoadMoreHelper, which
 * calls loadMore with a page number. The pass-rate kind does its own paging with the adapter's
 * load-more listener, the refresh layout and the page field, and process moves that field forward
 * from each response.
 */
package com.raldeto.ufs.ui.user.rank

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.raldeto.ufs.LoadMoreHelper
import com.raldeto.ufs.OnLoadMoreListener
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.data.MyTypeEnum
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import kotlinx.android.synthetic.main.activity_my_score_detail.*

class MyScoreDetailActivity : BaseActivity() {

    companion object {
        /**
         * The extra keys "MyTypeEnum" and "ScoreValue" must match the keys onCreate reads back.
         */
        fun start(context: Context, scoreType: MyTypeEnum, scoreValue: String) {
            val intent = Intent(context, MyScoreDetailActivity::class.java)
            intent.putExtra("MyTypeEnum", scoreType)
            intent.putExtra("ScoreValue", scoreValue)
            context.startActivity(intent)
        }
    }


    private val integralListData: MutableList<IntegralDto> = mutableListOf()
    private val loginListData: MutableList<LoginDaysDto> = mutableListOf()
    private val studyListData: MutableList<MyStudyListDto> = mutableListOf()
    private val passRateData: MutableList<PassRateDto> = mutableListOf()


    private var scoreType: MyTypeEnum = MyTypeEnum.INTEGRAL
    private var scoreValue = ""

    // Next page to request, used only by the pass-rate list; the other kinds get page numbers from
    // LoadMoreHelper. It starts at 1, goes back to 1 on pull-to-refresh, and process sets it from
    // each response.
    private var page = 1
    private lateinit var manager: LinearLayoutManager
    private lateinit var integralListAdapter: MyIntegralListAdapter
    private lateinit var loginListAdapter: MyLoginListAdapter
    private lateinit var studyListAdapter: MyStudyLengthListAdapter
    private lateinit var passRateAdapter: MyPassRateAdapter
    private lateinit var title:TextView
    // Built lazily on first use, which comes after setContentView, so the synthetic recycler and
    // refresh views already exist when it is created.
    private val mLoadMoreHelper: LoadMoreHelper<Any> by lazy {
        LoadMoreHelper<Any>(
            recycler_view_score,
            smart_refresh_layout,
            object : OnLoadMoreListener {
                override fun loadMore(page: Int) {
                    // PASS_RATE falls into the empty else branch because its pages are requested
                    // through the adapter's load-more listener instead.
                    when (scoreType) {
                        MyTypeEnum.INTEGRAL -> mViewModel.integral(page)
                        MyTypeEnum.LOGIN_DAYS -> mViewModel.checkIn(page)
                        MyTypeEnum.STUDY_LENGTH -> mViewModel.studyLength(page)
                        else -> {
                        }
                    }
                }
            }
        )
    }


    private val mViewModel: MyScoreDetailViewModel by lazy {
        ViewModelProviders.of(this)[MyScoreDetailViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_score_detail)

        // The cast needs the extra that start puts in; if the extra is missing, the cast throws.
        scoreType = intent.getSerializableExtra("MyTypeEnum") as MyTypeEnum
        scoreValue = intent.getStringExtra("ScoreValue")

        // initAdapter must run after the scoreType assignment above, because it picks the adapter
        // and, for PASS_RATE, sends the first request.
        initValue()
        registerRequest()

    }



    private fun initValue() {
        manager = LinearLayoutManager(this)
        recycler_view_score.layoutManager = manager
        initAdapter()
    }

    @SuppressLint("InflateParams")
    private fun initAdapter() {

        when (scoreType) {
            MyTypeEnum.INTEGRAL -> {
                integralListAdapter = MyIntegralListAdapter(integralListData)
                recycler_view_score.adapter = integralListAdapter
                mLoadMoreHelper.invalidate()
            }

            MyTypeEnum.LOGIN_DAYS -> {

                loginListAdapter = MyLoginListAdapter(loginListData)

                recycler_view_score.adapter = loginListAdapter
                mLoadMoreHelper.invalidate()
            }

            MyTypeEnum.STUDY_LENGTH -> {

                studyListAdapter = MyStudyLengthListAdapter(studyListData)
                recycler_view_score.adapter = studyListAdapter
                mLoadMoreHelper.invalidate()

            }

            // Only this branch creates the header and sets title, and process is only reached from
            // the pass-rate observer, so title is always set before it is used.
            MyTypeEnum.PASS_RATE -> {

                val header =
                    LayoutInflater.from(this).inflate(R.layout.ranking_pass_rate_header, null)
                title = header.findViewById<View>(R.id.tv_title) as TextView

                passRateAdapter = MyPassRateAdapter(passRateData)
                passRateAdapter.addHeaderView(header)
                passRateAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener{
                    override fun onLoadMoreRequested() {

                        mViewModel.learnPercent(page)
                    }
                },recycler_view_score)

                recycler_view_score.adapter = passRateAdapter

                // A pull-to-refresh starts again from page 1, so process replaces the list instead
                // of adding to it.
                smart_refresh_layout.setOnRefreshListener(object : OnRefreshListener{
                    override fun onRefresh(it: RefreshLayout) {

                        page = 1
                        mViewModel.learnPercent(page)
                    }
                })
                // Loads the first page. Observers are registered just after this, and LiveData
                // gives a newly active observer its latest value.
                mViewModel.learnPercent(page)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // This when is used as an expression, so it must cover every MyTypeEnum value, and a new
        // value has to be added here.
        val typePair = when (scoreType) {
            MyTypeEnum.INTEGRAL -> {
                "积分明细" to "我的积分"
            }
            MyTypeEnum.LOGIN_DAYS -> {
                "登录明细" to "我的登录天数"
            }
            MyTypeEnum.STUDY_LENGTH -> {
                "学习时长明细" to "我的学习时长(分钟)"
            }
            MyTypeEnum.PASS_RATE -> {
                "完成率详情" to "我的完成率"
            }
        }

        title_view.setTitleText(typePair.first)
        tv_score.text = scoreValue
        tv_score_type.text = typePair.second
    }


    private fun registerRequest() {
        // The three helper-driven streams hand each state to LoadMoreHelper's infix process and do
        // no handling of their own.
        mViewModel.mIntegralLiveData.observe(this, Observer { httpState ->

            mLoadMoreHelper process httpState
        })

        mViewModel.mLoginDaysLiveData.observe(this, Observer { httpState ->

            mLoadMoreHelper process httpState
        })

        mViewModel.mStudyLengthLiveData.observe(this, Observer { httpState ->

            mLoadMoreHelper process httpState
        })

        mViewModel.mLearnPercentLiveData.observe(this, Observer {httpState ->
            checkState(httpState)
            process(httpState)
        })
    }

    // Works as a state machine over the current page. LOADING turns off the control that would
    // compete with the request, and SUCCESS and ERROR turn it back on and end the matching
    // spinner.
    fun process(httpState: HttpState<MyPassRateDto>) {
        when(httpState.state){
            HttpStateEnum.LOADING ->{
                // A first-page request turns off adapter load-more so it cannot run alongside the
                // refresh. Any later page turns off pull-to-refresh instead. Both are turned back
                // on in SUCCESS and in ERROR.
                if (page == 1) {
                    passRateAdapter.setEnableLoadMore(false)

                } else {
                    smart_refresh_layout?.setEnableRefresh(false)
                }
            }

            // On a first-page failure the refresh spinner stops as failed and load-more is turned
            // back on. On a later page the adapter shows its load-more failure and refresh is
            // turned back on.
            HttpStateEnum.ERROR -> {
                if (page == 1) {
                    if (smart_refresh_layout?.state == RefreshState.Refreshing)
                        smart_refresh_layout.finishRefresh(false)
                    passRateAdapter.setEnableLoadMore(true)
                } else {
                    passRateAdapter.loadMoreFail()
                    smart_refresh_layout?.setEnableRefresh(true)
                }
            }

            HttpStateEnum.SUCCESS -> {

                // Fills the header with the finished and total compulsory course counts; if t is
                // null, both show as "null".
                title.text="完成的必修课/必修课(${httpState.t?.userCompulsoryFinishCount}/${httpState.t?.userCompulsoryAllCount})"

                var hasData = false
                // If t is null, hasData stays false, so load-more is ended below.
                httpState.t?.let {

                    // page first takes the response's own page number to choose between replacing
                    // and adding rows, then nextPage replaces it for the next request. For
                    // example, a response with page 2, nextPage 3 and hasNextPage true adds its
                    // rows, sets page to 3 and leaves load-more running. Missing pagination falls
                    // back to page 1.
                    page = it.list?.pagination?.page ?: 1
                    if (page == 1) {

                        it.list?.items?.let { items ->
                            passRateAdapter.replaceData(items)
                        }


                    } else {
                        passRateAdapter.addData(it.list?.items!!)
                    }
                    page = it.list?.pagination?.nextPage ?: 1
                    hasData = it.list?.pagination?.hasNextPage ?: false
                }

                //首页刷新结束
                if (smart_refresh_layout?.state == RefreshState.Refreshing) {

                    smart_refresh_layout.finishRefresh()
                }

                //关闭正在加载动画
                if (passRateAdapter.isLoading) {

                    passRateAdapter.loadMoreComplete()
                }

                // Turns pull-to-refresh back on after a later-page LOADING turned it off.
                smart_refresh_layout?.setEnableRefresh(true)

                //设置是否允许加载更多功能
                if (!passRateAdapter.isLoadMoreEnable)
                    // Turns load-more back on after a first-page LOADING turned it off.
                    passRateAdapter.setEnableLoadMore(true)

                //判断是否还有下一页，否的话关闭加载更多的功能
                if (!hasData)
                    // With no next page, the adapter shows its end state and stops asking for
                    // more.
                    passRateAdapter.loadMoreEnd()
            }
        }
    }

}
