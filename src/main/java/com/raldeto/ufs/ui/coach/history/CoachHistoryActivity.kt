/*
 * Shows a user's coaching plan history as a paged list, under a header with the user's avatar,
 * name and area and three dropdown filters for type, year and month. The view model is built from
 * the user passed in the launch intent and holds both the filter selections and the history
 * results. The load-more helper asks for each page through getPlanHistory, and the observer passes
 * each result's state, message and list back into the helper. Picking a filter stores it in the
 * view model, updates its label and invalidates the helper so loading starts again.
 */
package com.raldeto.ufs.ui.coach.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.LoadMoreHelper
import com.raldeto.ufs.OnLoadMoreListener
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.lib.widget.TitleView
import com.raldeto.ufs.ui.TagFilterPopwin
import com.raldeto.ufs.ui.coach.template.CoachTemplateActivity
import com.raldeto.ufs.ui.community.questionanswer.UserInfoDto
import com.raldeto.ufs.widget.OnTouchDismissInterface

class CoachHistoryActivity : BaseActivity(), OnTouchDismissInterface {
    companion object {
        /**
         * The user is stored as an extra under "UserInfoDto", and the factory below reads it back
         * under the same key.
         */
        fun start(context: Context, userInfoDto: UserInfoDto? = null) {
            Intent(context, CoachHistoryActivity::class.java).apply {
                putExtra("UserInfoDto", userInfoDto)
            }.run {
                context.startActivity(this)
            }
        }
    }

    /**
     * The custom factory runs only when no view model exists yet for this activity, so the
     * intent's user is read once and the same instance is reused across configuration changes.
     */
    internal val mViewModel by lazy {
        ViewModelProviders.of(this, object :ViewModelProvider.Factory{
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                val userInfoDto = intent.getParcelableExtra<UserInfoDto>("UserInfoDto")
                return CoachHistoryViewModel(userInfoDto) as T
            }

        }).get(CoachHistoryViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coach_history)

        // This observer is registered before the first load that is triggered at the end of
        // onCreate, so that page's result is delivered. A result with a null body passes a null
        // list to the helper.
        mViewModel.historyLiveData.observe(this, Observer {
            mLoadMoreHelper.process(HttpState(it.state, it.msg, it.t?.planHistoryVos))
        })

        findViewById<TitleView>(R.id.title_view).setTitleText(
            if (mViewModel.isSelf) "我的记录" else "${mViewModel.userinfoDto.nickName}的记录"
        )

        GlideApp.with(this).load(mViewModel.userinfoDto.face).placeholder(R.drawable.icon_user_placeholder)
            .circleCrop().into(findViewById<ImageView>(R.id.iv_user))

        // The string resource is filled with nickName and then login, and the result is parsed as
        // HTML.
        findViewById<TextView>(R.id.tv_user_name).text = Html.fromHtml(String.format(getString(R.string.user_name_merge), mViewModel.userinfoDto.nickName, mViewModel.userinfoDto.login))

        // Non-null area parts are joined with " | ". For example, division "A", a null region and
        // sub-region "C" give "A | C". If all three are null, the text is empty.
        var area = ""
        mViewModel.userinfoDto.divisionName?.let {
            area += it
        }
        mViewModel.userinfoDto.regionName?.let {
            if (area.isNotEmpty()) area += " | "
            area += it
        }
        mViewModel.userinfoDto.subRegionName?.let {
            if (area.isNotEmpty()) area += " | "
            area += it
        }
        findViewById<TextView>(R.id.tv_user_area).text = area

        findViewById<TextView>(R.id.tv_type).text = mViewModel.selectedType.name
        findViewById<TextView>(R.id.tv_year).text = mViewModel.selectedYear.name
        findViewById<TextView>(R.id.tv_month).text = mViewModel.selectedMonth.name

        findViewById<FrameLayout>(R.id.fl_type).setOnClickListener {
            mTypeTagPopwin.show(findViewById(R.id.fl_type))
        }
        findViewById<FrameLayout>(R.id.fl_year).setOnClickListener {
            mYearPopwin.show(findViewById(R.id.fl_year))
        }
        findViewById<FrameLayout>(R.id.fl_month).setOnClickListener {
            mMonthPopwin.show(findViewById(R.id.fl_month))
        }

        // The adapter is attached before the first load so that the first page has somewhere to
        // go.
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter

        // This starts the first load. It must run after setContentView, because the lazy helper
        // looks up the recycler and refresh views when it is first used.
        mLoadMoreHelper.invalidate()
    }

    private val mAdapter by lazy {
        CoachPlanHistoryAdapter(mViewModel.userinfoDto.fUserId).apply {
            onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                    view: View,
                    i: Int
                ) {
                    // Row data is cast to CoachHistoryDto. A null counseleeName becomes an empty
                    // string, and the date is formatted as yyyy-MM-dd.
                    val coachTask = adapter.data[i] as CoachHistoryDto
                    CoachTemplateActivity.start(this@CoachHistoryActivity, null, coachTask.id, coachTask.fType, coachTask.templateName, coachTask.mentorName, coachTask.counseleeName ?: "", TimeUtils.format(coachTask.fDate, "yyyy-MM-dd"), true)
                }
            }
            // The empty layout is shown whenever the adapter has no rows.
            setEmptyView(layoutInflater.inflate(R.layout.layout_empty, null))
        }
    }

    internal val mLoadMoreHelper by lazy {
        LoadMoreHelper<CoachHistoryDto>(
            findViewById(R.id.recycler_view),
            findViewById(R.id.refresh_layout),
            object : OnLoadMoreListener{
                override fun loadMore(page: Int) {
                    mViewModel.getPlanHistory(page)
                }

            }
        )
    }

    /**
     * Only the first selected tag is used, and an empty or null selection leaves the filter
     * unchanged. The popup is preloaded with the type tags and the current selection.
     */
    private val mTypeTagPopwin by lazy {
        TagFilterPopwin(this, postSelectedFun = {
            if (it.isNotEmpty()){
                it[0]?.let { typeDto ->
                    mViewModel.selectedType = typeDto
                    findViewById<TextView>(R.id.tv_type).text = mViewModel.selectedType.name
                    mLoadMoreHelper.invalidate()
                }
            }
        }).apply {
            setData(mViewModel.typeTags, arrayOf(mViewModel.selectedType))
        }
    }

    /**
     * Year picking works the same way as type, using the year tags and selectedYear.
     */
    private val mYearPopwin by lazy {
        TagFilterPopwin(this, postSelectedFun = {
            if (it.isNotEmpty()){
                it[0]?.let { yearDto ->
                    mViewModel.selectedYear = yearDto
                    findViewById<TextView>(R.id.tv_year).text = mViewModel.selectedYear.name
                    mLoadMoreHelper.invalidate()
                }
            }
        }).apply {
            setData(mViewModel.yearTags, arrayOf(mViewModel.selectedYear))
        }
    }

    /**
     * Month picking works the same way, using the month tags and selectedMonth.
     */
    private val mMonthPopwin by lazy {
        TagFilterPopwin(this, postSelectedFun = {
            if (it.isNotEmpty()){
                it[0]?.let { mothDto ->
                    mViewModel.selectedMonth = mothDto
                    findViewById<TextView>(R.id.tv_month).text = mViewModel.selectedMonth.name
                    mLoadMoreHelper.invalidate()
                }
            }
        }).apply {
            setData(mViewModel.monthTags, arrayOf(mViewModel.selectedMonth))
        }
    }
    /**
     * Closes the first open popup, checking type, then year, then month, and returns true if one
     * was closed. Checking isShowing forces each lazy popup to be created.
     */
    override fun dismiss(): Boolean {
        if (mTypeTagPopwin.isShowing){
            mTypeTagPopwin.dismiss()
            return true
        }
        if (mYearPopwin.isShowing){
            mYearPopwin.dismiss()
            return true
        }
        if (mMonthPopwin.isShowing){
            mMonthPopwin.dismiss()
            return true
        }
        return false
    }
}
