/*
 * Shows the community screen, with four tappable sections and a count of ongoing activities. Each
 * tap records a behavior through the view model and then opens that section's activity. Whenever
 * the fragment becomes visible it asks the view model for the count. The observer set up in
 * onViewCreated writes the count into the activities label only when the request succeeded.
 */
package com.raldeto.ufs.ui.community

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.raldeto.ufs.BehaviorEnum
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.ui.community.activities.ActivitiesActivity
import com.raldeto.ufs.ui.community.casecenter.CaseCenterActivity
import com.raldeto.ufs.ui.community.formula.FormulaActivity
import com.raldeto.ufs.ui.community.questionanswer.QuestionAnswerActivity

/**
 * 社区
 */
class CommunityFragment : BaseFragment() {

    companion object {
        val TAG = CommunityFragment::class.simpleName

        /**
         * Attaches an empty arguments bundle, so no parameters are passed.
         */
        fun newInstance(): CommunityFragment {
            val args = Bundle()
            val fragment = CommunityFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Created on first use and scoped to this fragment, so later uses share one view model and its
     * live data.
     */
    private val mViewModel: CommunityViewModel by lazy {
         ViewModelProviders.of(this).get(CommunityViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_community, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel.playingLiveData.observe(this, Observer {
            if (it.state == HttpStateEnum.SUCCESS) {
                // If t is null, %d receives null and prints "null"; the font tag colors the number
                // orange.
                this.view!!.findViewById<TextView>(R.id.tv_activities_count).text =
                        Html.fromHtml(String.format("<font color='#FF7733'>%d</font>个活动", it.t?.beginCount))
            }
        })

        this.view!!.findViewById<ConstraintLayout>(R.id.cl_activities).setOnClickListener {
            // Records the behavior before navigating; the other three sections repeat this
            // pattern.
            mViewModel.behaviorRecord(BehaviorEnum.ACTIVITY)
            ActivitiesActivity.start(context!!)
        }

        this.view!!.findViewById<ConstraintLayout>(R.id.cl_case_center).setOnClickListener {
            mViewModel.behaviorRecord(BehaviorEnum.CASE)
            CaseCenterActivity.start(context!!)
        }

        this.view!!.findViewById<ConstraintLayout>(R.id.cl_formula).setOnClickListener {
            mViewModel.behaviorRecord(BehaviorEnum.FORMULA)
            FormulaActivity.start(context!!)
        }

        this.view!!.findViewById<ConstraintLayout>(R.id.cl_question_answer).setOnClickListener {
            mViewModel.behaviorRecord(BehaviorEnum.QA)
            QuestionAnswerActivity.start(context!!)
        }
    }

    override fun visibleChanged(visible: Boolean, firstTime: Boolean) {
        super.visibleChanged(visible, firstTime)
        // firstTime is ignored: every switch to visible triggers a fetch, while hiding does
        // nothing.
        if (visible) {
            mViewModel.getPlayingCount()
        }
    }
}
