/*
 * Shows one user's coaching plans for the day picked on a calendar, marks the month's days that
 * have plans, and shows or hides controls depending on whether the profile is the viewer's own. A
 * date change in the calendar listener asks the view model for the day's plan list, and, when the
 * change was not a click, for the month's markers. Two LiveData observers send those results to
 * the adapter and to the calendar painter. The tv_date text holds the selected date. The listener
 * writes it, and onResume and the create button read it back.
 */
package com.raldeto.ufs.ui.coach

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.necer.calendar.Miui10Calendar
import com.necer.entity.NDate
import com.necer.listener.OnCalendarChangedListener
import com.necer.painter.InnerPainter
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.ui.coach.history.CoachHistoryActivity
import com.raldeto.ufs.ui.coach.progress.CoachUserProgressActivity
import com.raldeto.ufs.ui.coach.subordinate.CoachSubordinateActivity
import com.raldeto.ufs.ui.coach.team.CoachTeamActivity
import com.raldeto.ufs.ui.community.questionanswer.UserInfoDto
import com.raldeto.ufs.widget.toast
import kotlin.TypeCastException

class CoachMainFragment : BaseFragment() {

    companion object {
        val TAG = CoachMainFragment::class.simpleName
        /**
         * The dto is stored under the key "UserInfoDto", which the factory in mViewModel reads
         * back. A fragment built any other way throws when the view model is first accessed.
         */
        fun newInstance(userInfoDto: UserInfoDto): CoachMainFragment {
            val fragment = CoachMainFragment()
            val bundle = Bundle()
            bundle.putParcelable("UserInfoDto", userInfoDto)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * A custom factory is needed because CoachMainViewModel takes a constructor argument. Scoped
     * to this fragment, the provider calls create only when no instance exists yet, so later calls
     * reuse the stored model.
     */
    val mViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                val model = CoachMainViewModel(
                    arguments?.getParcelable("UserInfoDto")
                        ?: throw TypeCastException("null cannot be cast to non-null type com.raldeto.ufs.ui.community.questionanswer.UserInfoDto")
                )
                @Suppress("UNCHECKED_CAST")
                return model as T
            }
        }).get(CoachMainViewModel::class.java)
    }
    /**
     * Tapping a row opens CreateAndEditActivity for that plan and passes !isSelf as the third
     * argument. The cast assumes every item in the adapter's data is a CoachPlanDto.
     */
    val mAdapter by lazy {
        CoachPlanAdapter(mViewModel.userInfoDto).apply {
            setOnItemClickListener { adapter, view, position ->
                CreateAndEditActivity.start(
                    context!!,
                    adapter.data[position] as CoachPlanDto,
                    !mViewModel.isSelf
                )
            }
            emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty, null)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_coach_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // LOADING clears the list so the previous day's plans do not linger during the request.
        // SUCCESS replaces the list only when t is non-null. ERROR shows msg, and any other state
        // is ignored.
        mViewModel.planListLiveData.observe(this, Observer {
            when {
                it.state == HttpStateEnum.LOADING -> {
                    mAdapter.replaceData(mutableListOf())
                }
                it.state == HttpStateEnum.SUCCESS -> {
                    it?.t?.let { it1 -> mAdapter.replaceData(it1) }
                }
                it.state == HttpStateEnum.ERROR -> toast(it.msg)
            }
        })
        // Only a successful response changes the markers. The painter cast assumes the calendar
        // uses an InnerPainter, and notifyAllView redraws the calendar so the new point list
        // shows.
        mViewModel.monthPlanLiveDate.observe(this, Observer {
            if (it.state == HttpStateEnum.SUCCESS) {
                val calendarPainter = requireView().findViewById<Miui10Calendar>(R.id.calender).calendarPainter as InnerPainter
                calendarPainter.setPointList(it.t)
                requireView().findViewById<Miui10Calendar>(R.id.calender).notifyAllView()
            }
        })
        val mRvPlan = view.findViewById<RecyclerView>(R.id.recycler_view)
        mRvPlan.adapter = mAdapter
        view.findViewById<Miui10Calendar>(R.id.calender).setOnCalendarChangedListener(object : OnCalendarChangedListener {
            override fun onCalendarDateChanged(date: NDate, isClick: Boolean) {
                // Month markers are fetched with a "yyyy-MM" key only when the date change did not
                // come from a click, so tapping a day in the same month does not refetch them.
                if (!isClick) {
                    val strMonth = TimeUtils.format(date.localDate.toDate().time, "yyyy-MM")
                    mViewModel.getMonthPlan(strMonth)
                }
                // The date is written into tv_date and then read back for the query, which keeps
                // the list, the create button and onResume on the same string.
                val strDate = TimeUtils.format(date.localDate.toDate().time, "yyyy-MM-dd")
                requireView().findViewById<TextView>(R.id.tv_date).apply {
                    text = strDate
                }
                mViewModel.getPlanList(requireView().findViewById<TextView>(R.id.tv_date).text.toString())


                // Both strings are zero-padded "yyyy-MM-dd", so comparing them as strings orders
                // them the same way as the dates. A negative result means a past day and zero
                // means today.
                val rlt = strDate.compareTo(TimeUtils.format(System.currentTimeMillis(), "yyyy-MM-dd"))
                // A selected date at or after the value from monthOfNextYearMonth hides the
                // create button, even for future dates.
                val nextMonthHead = strDate.compareTo(TimeUtils.monthOfNextYearMonth)
                // Viewing someone else always hides the button. For one's own plans, past days
                // hide it, today shows it labelled for the current day, and later days show it
                // with the general label.
                if (!mViewModel.isSelf) {
                    requireView().findViewById<Button>(R.id.btn_create_plan).apply {
                        visibility = View.GONE
                    }
                } else {
                    if (rlt < 0) {
                        requireView().findViewById<Button>(R.id.btn_create_plan).apply {
                            visibility = View.GONE
                        }
                    } else if (rlt == 0) {
                        requireView().findViewById<Button>(R.id.btn_create_plan).apply {
                            visibility = View.VISIBLE
                            text = "创建当日计划"
                        }
                    } else {
                        if (nextMonthHead >= 0) {
                            requireView().findViewById<Button>(R.id.btn_create_plan).apply {
                                visibility = View.GONE
                            }
                        } else {
                            requireView().findViewById<Button>(R.id.btn_create_plan).apply {
                                visibility = View.VISIBLE
                                text = "创建计划"
                            }
                        }
                    }
                }
            }

            override fun onCalendarStateChanged(isMonthSate: Boolean) {

            }

        })
        // These buttons only page the calendar. Any reload comes from the date-change listener
        // above.
        view.findViewById<Button>(R.id.btn_last).setOnClickListener {
            requireView().findViewById<Miui10Calendar>(R.id.calender).toLastPager()
        }
        view.findViewById<Button>(R.id.btn_next).setOnClickListener {
            requireView().findViewById<Miui10Calendar>(R.id.calender).toNextPager()
        }
        // Only one's own profile gets the team, subordinate and history entries. Otherwise they
        // are hidden and the progress label is changed.
        if (mViewModel.isSelf) {
            view.findViewById<FrameLayout>(R.id.btn_team).visibility = View.VISIBLE
            view.findViewById<FrameLayout>(R.id.btn_subordinate).visibility = View.VISIBLE
            view.findViewById<FrameLayout>(R.id.btn_history).visibility = View.VISIBLE
            view.findViewById<FrameLayout>(R.id.btn_team).setOnClickListener {
                CoachTeamActivity.start(context!!)
            }
            view.findViewById<FrameLayout>(R.id.btn_subordinate).setOnClickListener {
                CoachSubordinateActivity.start(context!!)
            }
            view.findViewById<FrameLayout>(R.id.btn_history).setOnClickListener {
                CoachHistoryActivity.start(context!!, mViewModel.userInfoDto)
            }
        } else {
            //TA的进度
            view.findViewById<FrameLayout>(R.id.btn_team).visibility = View.GONE
            view.findViewById<FrameLayout>(R.id.btn_subordinate).visibility = View.GONE
            view.findViewById<FrameLayout>(R.id.btn_history).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_progress).text = "TA的进度"
        }
        // The progress entry is wired in both cases and always opens the progress screen for the
        // profile's userInfoDto.
        view.findViewById<FrameLayout>(R.id.btn_progress).setOnClickListener {
            CoachUserProgressActivity.start(context!!, mViewModel.userInfoDto)
        }
        // The new plan is created for whatever date tv_date shows at the time of the tap.
        view.findViewById<Button>(R.id.btn_create_plan).setOnClickListener {
            CreateAndEditActivity.start(context!!, requireView().findViewById<TextView>(R.id.tv_date).text.toString())
        }
        // Today's date is set after all listeners are registered. It stays in tv_date until the
        // calendar reports a change.
        view.findViewById<TextView>(R.id.tv_date).text = TimeUtils.format(System.currentTimeMillis(), "yyyy-MM-dd")
    }

    override fun onResume() {
        super.onResume()
        // This runs after onViewCreated, so tv_date already holds a date. Reloading here refreshes
        // the list after returning from another screen, such as the create or edit screen.
        mViewModel.getPlanList(requireView().findViewById<TextView>(R.id.tv_date).text.toString())
    }
}
