/*
 * Shows one user's coaching progress counts and percentages for a chosen year, quarter or month.
 * The view model is built from the UserInfoDto passed in the intent. Switching tabs sets
 * currentFilter, redraws the filter labels, resets every row to zero and requests new data. A
 * successful progressLiveData emission then fills the rows. Three lazily built filter popups write
 * the picked tag into the view model's selection fields and refetch, and dismiss lets an outer
 * touch handler close whichever popup is open.
 */
package com.raldeto.ufs.ui.coach.progress

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.tabs.TabLayout
import com.raldeto.ufs.R
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.utils.Tools
import com.raldeto.ufs.lib.widget.TitleView
import com.raldeto.ufs.ui.TagFilterPopwin
import com.raldeto.ufs.ui.coach.CoachProgressDto
import com.raldeto.ufs.ui.community.questionanswer.UserInfoDto
import com.raldeto.ufs.widget.OnTouchDismissInterface

class CoachUserProgressActivity :BaseActivity(),OnTouchDismissInterface{
     /**
      * A custom factory is needed because the view model takes the UserInfoDto from the intent as
      * a constructor argument. The !! throws if the activity was launched without that extra, so
      * callers should go through start.
      */
     val mViewModel: CoachUserProgressViewModel by lazy {
         ViewModelProviders.of(this, object : ViewModelProvider.Factory {
             override fun <T : ViewModel> create(modelClass: Class<T>): T =
                 CoachUserProgressViewModel(intent.getParcelableExtra<UserInfoDto>("UserInfoDto")!!) as T
         }).get(CoachUserProgressViewModel::class.java)
     }

    companion object{
        /**
         * Stores the DTO under the same "UserInfoDto" key that the view model factory reads back
         * with getParcelableExtra.
         */
        fun start(context: Context,userInfoDto: UserInfoDto){
            context.startActivity(Intent(context,CoachUserProgressActivity::class.java).apply {
                putExtra("UserInfoDto",userInfoDto)
            })
        }
    }

    /**
     * The year popup is shared by all three tabs. Its callback picks the year field from
     * currentFilter at the moment of the pick, so on the quarter tab (1) it sets
     * selectedQuarterYear and leaves selectedYear alone. setData runs once, on first access, with
     * selectedYear as the marked tag.
     */
    private val mYearPopwin by lazy {
        TagFilterPopwin(this) {
            // An empty selection or a null first tag is ignored, leaving the selection, the label
            // and the data unchanged.
            if (it.isNotEmpty() && null != it[0]) {
                when (mViewModel.currentFilter) {
                    1 -> mViewModel.selectedQuarterYear = it[0]!!
                    2 -> mViewModel.selectedMonthYear = it[0]!!
                    else -> mViewModel.selectedYear = it[0]!!
                }
                findViewById<TextView>(R.id.tv_filter_year).text = it[0]!!.name
                mViewModel.getUserProgress()
            }
        }.apply {
            setData(mViewModel.yearTags, arrayOf(mViewModel.selectedYear))
        }
    }
    /**
     * The quarter and month popups both write into tv_filter_multi. They open only from
     * fl_filter_multi when currentFilter is 1 or 2 respectively.
     */
    private val mQuarterPopwin by lazy {
        TagFilterPopwin(this) {
            if (it.isNotEmpty() && null != it[0]) {
                mViewModel.selectedQuarter = it[0]!!
                findViewById<TextView>(R.id.tv_filter_multi).text = mViewModel.selectedQuarter.name
                mViewModel.getUserProgress()
            }
        }.apply {
            setData(mViewModel.quarterTags, arrayOf(mViewModel.selectedQuarter))
        }
    }
    private val mMonthPopwin by lazy {
        TagFilterPopwin(this) {
            if (it.isNotEmpty() && null != it[0]) {
                mViewModel.selectedMonth= it[0]!!
                findViewById<TextView>(R.id.tv_filter_multi).text = mViewModel.selectedMonth.name
                mViewModel.getUserProgress()
            }
        }.apply {
            setData(mViewModel.monthTags, arrayOf(mViewModel.selectedMonth))
        }
    }

    override
    /**
     * setContentView must come before any findViewById. The observer is registered before the
     * first getUserProgress call so the first result is not missed.
     */
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coach_user_progress)

        // The title reads "my progress" when the viewed user's id equals the logged-in user's id.
        // If no user is logged in, the comparison is made against null.
        findViewById<TitleView>(R.id.title_view).setTitleText(
            if(mViewModel.userInfoDto.userId==UserApp.user?.userId) "我的进度"
            else "${mViewModel.userInfoDto.nickName}的进度")

        // checkState sees every emission. Rows are filled only on SUCCESS with a non-null payload,
        // so a failed load leaves the zeroed or previous values on screen.
        mViewModel.progressLiveData.observe(this,Observer<HttpState<CoachProgressDto>>{
            checkState(it)
            if(it.state==HttpStateEnum.SUCCESS){
                it.t?.let { fillData(it) }
            }
        })

        findViewById<FrameLayout>(R.id.fl_filter_year).setOnClickListener {
            mYearPopwin.show(it)
        }
        // On the year tab this click does nothing, and fillFilter also hides this container there.
        findViewById<FrameLayout>(R.id.fl_filter_multi).setOnClickListener {
            if(mViewModel.currentFilter==1){
                mQuarterPopwin.show(it)
            }else  if(mViewModel.currentFilter==2){
                mMonthPopwin.show(it)
            }
        }

        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The tab position is used directly as currentFilter, so the tab order must be
                // year (0), quarter (1), month (2) to match the branches in fillFilter and
                // fillData.
                mViewModel.currentFilter=tab.position
                fillFilter()
                // Calling fillData with no argument resets every row to 0/0 before the request, so
                // numbers from the previous period are not shown while the new ones load.
                fillData()

                mViewModel.getUserProgress()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        // Draws the initial labels and zeroed rows for the view model's starting currentFilter,
        // then requests the first data.
        fillFilter()
        fillData()
        mViewModel.getUserProgress()
    }

    // currentFilter: 1 = quarter, 2 = month, anything else = year
    private fun fillFilter(){
        // Each tab keeps its own year selection. For example, the quarter tab shows
        // selectedQuarterYear in tv_filter_year, not selectedYear.
        when(mViewModel.currentFilter){
            1->{
                findViewById<FrameLayout>(R.id.fl_filter_multi).visibility = View.VISIBLE
                val tvFilterYearTitle = "${mViewModel.selectedQuarter.name}完成情况"
                findViewById<TextView>(R.id.tv_filter_year).text = mViewModel.selectedQuarterYear.name
                findViewById<TextView>(R.id.tv_filter_multi).text = mViewModel.selectedQuarter.name
            }
            2->{
                findViewById<FrameLayout>(R.id.fl_filter_multi).visibility = View.VISIBLE
                val tvFilterYearTitle = "${mViewModel.selectedMonth.name}完成情况"
                findViewById<TextView>(R.id.tv_filter_year).text = mViewModel.selectedMonthYear.name
                findViewById<TextView>(R.id.tv_filter_multi).text = mViewModel.selectedMonth.name
            }
            else->{
                findViewById<FrameLayout>(R.id.fl_filter_multi).visibility = View.GONE
                val tvFilterYearTitle = "${mViewModel.selectedYear.name}完成情况"
                findViewById<TextView>(R.id.tv_filter_year).text = mViewModel.selectedYear.name
            }
        }
    }

    /**
     * With data null, every count renders as "0/0" and every bar as 0, while the percent texts
     * receive null through Tools.addPercent.
     */
    private fun fillData(data: CoachProgressDto? = null){
        val tvTitleAll = findViewById<TextView>(R.id.tv_title_all)
        tvTitleAll.text = when(mViewModel.currentFilter){
            1->"${mViewModel.selectedQuarter.name}完成情况"
            2->"${mViewModel.selectedMonth.name}完成情况"
            else->"${mViewModel.selectedYear.name}完成情况"
        }

        val tvTimesAll = findViewById<TextView>(R.id.tv_times_all)
        tvTimesAll.text = when(mViewModel.currentFilter){
            1->"季度需完成总次数：${data?.totalNum ?: 0}次"
            2->"月度需完成总次数：${data?.totalNum ?: 0}次"
            else->"年度需完成总次数：${data?.totalNum ?: 0}次"
        }
        // If a proportion is a floating value, toInt drops the fraction, so 66.7 sets the bar to
        // 66 while the percent text still gets the raw value.
        findViewById<ProgressBar>(R.id.progress_bar_all).setProgress(data?.totalProportion?.toInt() ?: 0)
        findViewById<TextView>(R.id.tv_progress_all).text = Tools.addPercent(data?.totalProportion)

        // %d needs integer counts. A user who finished 3 of 5 shows "3/5", and missing fields fall
        // back to 0, giving "0/0".
        findViewById<TextView>(R.id.tv_coach_times).text = "%d/%d".format(data?.tutorshipFinishNum ?: 0, data?.tutorshipNum ?: 0)
        findViewById<ProgressBar>(R.id.progress_bar_coach).setProgress(data?.tutorshipProportion?.toInt() ?: 0)
        findViewById<TextView>(R.id.tv_progress_coach).text = Tools.addPercent(data?.tutorshipProportion)

        // For several rows the count fields carry a total prefix while the proportion fields carry
        // a tutor prefix, so each row's triple must be kept paired by hand when fields change.
        findViewById<TextView>(R.id.tv_coach_times_online).text = "%d/%d".format(data?.totalTutorshipOnlineFinishNum ?: 0, data?.totalTutorshipOnlineNum ?: 0)
        findViewById<ProgressBar>(R.id.progress_bar_coach_online).setProgress(data?.tutorshipOnlineProportion?.toInt() ?: 0)
        findViewById<TextView>(R.id.tv_progress_coach_online).text = Tools.addPercent(data?.tutorshipOnlineProportion)

        findViewById<TextView>(R.id.tv_mentor_times).text = "%d/%d".format(data?.totalScrumOfflineFinishNum ?: 0, data?.totalScrumOfflineNum ?: 0)
        findViewById<ProgressBar>(R.id.progress_bar_mentor).setProgress(data?.tutorScrumOfflineProportion?.toInt() ?: 0)
        findViewById<TextView>(R.id.tv_progress_mentor).text = Tools.addPercent(data?.tutorScrumOfflineProportion)

        findViewById<TextView>(R.id.tv_mentor_times_online).text = "%d/%d".format(data?.totalScrumOnlineFinishNum ?: 0, data?.totalScrumOnlineNum ?: 0)
        findViewById<ProgressBar>(R.id.progress_bar_mentor_online).setProgress(data?.tutorScrumOnlineProportion?.toInt() ?: 0)
        findViewById<TextView>(R.id.tv_progress_mentor_online).text = Tools.addPercent(data?.tutorScrumOnlineProportion)

        findViewById<TextView>(R.id.tv_dialogue_times).text = "%d/%d".format(data?.totalConversationOfflineFinishNum ?: 0, data?.totalConversationOfflineNum ?: 0)
        findViewById<ProgressBar>(R.id.progress_bar_dialogue).setProgress(data?.tutorConversationOfflineProportion?.toInt() ?: 0)
        findViewById<TextView>(R.id.tv_progress_dialogue).text = Tools.addPercent(data?.tutorConversationOfflineProportion)

        findViewById<TextView>(R.id.tv_dialogue_times_online).text = "%d/%d".format(data?.totalConversationOnlineFinishNum ?: 0, data?.totalConversationOnlineNum ?: 0)
        findViewById<ProgressBar>(R.id.progress_bar_dialogue_online).setProgress(data?.tutorConversationOnlineProportion?.toInt() ?: 0)
        findViewById<TextView>(R.id.tv_progress_dialogue_online).text = Tools.addPercent(data?.tutorConversationOnlineProportion)

        findViewById<TextView>(R.id.tv_high_coach_times).text = "%d/%d".format(data?.advancedTutorshipFinishNum ?: 0, data?.advancedTutorshipNum ?: 0)
        findViewById<ProgressBar>(R.id.progress_bar_high_coach).setProgress(data?.advancedTutorshipProportion?.toInt() ?: 0)
        findViewById<TextView>(R.id.tv_progress_high_coach).text = Tools.addPercent(data?.advancedTutorshipProportion)

        findViewById<TextView>(R.id.tv_super_coach_times).text = "%d/%d".format(data?.superTutorshipFinishNum ?: 0, data?.superTutorshipNum ?: 0)
        findViewById<ProgressBar>(R.id.progress_bar_super_coach).setProgress(data?.superTutorshipProportion?.toInt() ?: 0)
        findViewById<TextView>(R.id.tv_progress_super_coach).text = Tools.addPercent(data?.superTutorshipProportion)

        findViewById<TextView>(R.id.tv_inspect_times).text = "%d/%d".format(data?.examineFinishNum ?: 0, data?.examineNum ?: 0)
        findViewById<ProgressBar>(R.id.progress_bar_inspect).setProgress(data?.examineProportion?.toInt() ?: 0)
        findViewById<TextView>(R.id.tv_progress_inspect).text = Tools.addPercent(data?.examineProportion)

        findViewById<TextView>(R.id.tv_dsr_times).text = "%d/%d".format(data?.tutorshipDrsFinishNum ?: 0, data?.tutorshipDrsNum ?: 0)
        findViewById<ProgressBar>(R.id.progress_bar_dsr).setProgress(data?.tutorshipDrsProportion?.toInt() ?: 0)
        findViewById<TextView>(R.id.tv_progress_dsr).text = Tools.addPercent(data?.tutorshipDrsProportion)

        findViewById<TextView>(R.id.tv_super_coach_times_online).text = "%d/%d".format(data?.superTutorshipOnlineFinishNum ?: 0, data?.superTutorshipOnlineNum ?: 0)
        findViewById<ProgressBar>(R.id.progress_bar_super_coach_online).setProgress(data?.superTutorshipOnlineProportion?.toInt() ?: 0)
        findViewById<TextView>(R.id.tv_progress_super_coach_online).text = Tools.addPercent(data?.superTutorshipOnlineProportion)
    }

    override
    /**
     * Checks the popups in the order year, quarter, month and closes only the first one found
     * showing. Returning true marks the touch as handled. Reading isShowing forces creation of any
     * popup not yet built, which runs its setData.
     */
    fun dismiss(): Boolean {
        if (mYearPopwin.isShowing){
            mYearPopwin.dismiss()
            return true
        }
        if (mQuarterPopwin.isShowing){
            mQuarterPopwin.dismiss()
            return true
        }
        if (mMonthPopwin.isShowing){
            mMonthPopwin.dismiss()
            return true
        }
        // Nothing was open, so the caller handles the touch as usual.
        return false
    }
}
