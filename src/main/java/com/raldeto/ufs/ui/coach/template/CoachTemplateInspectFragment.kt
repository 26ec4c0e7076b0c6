/*
 * Shows an inspection template as a list and turns the rows the user filled into a scored report,
 * which it either submits or saves as a draft. newInstance packs the plan, template, names, time
 * and done flag into arguments, and the lazily built view model reads them when it is first
 * created. onViewCreated connects three LiveData streams to the adapter and to the exit path, then
 * starts the template load. commit walks the adapter rows in order, groups the inspect rows by
 * code, scores each group and passes the report to the view model. A successful commit closes the
 * hosting activity with RESULT_OK.
 */
package com.raldeto.ufs.ui.coach.template

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInspectDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInspectRemarkDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemSimpleTextDto
import com.raldeto.ufs.widget.toast

class CoachTemplateInspectFragment : BaseFragment(), TemplateInterFace {

    companion object {
        val TAG: String? = CoachTemplateInspectFragment::class.simpleName

        /**
         * The keys written here must match the keys the view model factory reads, because the
         * factory uses !! on the three strings and so throws if one is missing.
         */
        fun newInstance(
            planId: Long,
            templateId: Long,
            templateType: Long,
            mentorName: String,
            counseleeName: String,
            time: String,
            isDone: Boolean = false
        ): CoachTemplateInspectFragment {
            val args = Bundle()
            args.putLong("PlanId", planId)
            args.putLong("TemplateId", templateId)
            args.putLong("TemplateType", templateType)
            args.putString("MentorName", mentorName)
            args.putString("CounseleeName", counseleeName)
            args.putString("Time", time)
            args.putBoolean("IsDone", isDone)

            val fragment = CoachTemplateInspectFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The factory runs only when ViewModelProviders has no instance for this fragment yet, so the
     * arguments are read once and a recreated view reuses the same view model.
     */
    private val mViewModel: CoachTemplateInspectViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return CoachTemplateInspectViewModel(
                    arguments!!.getLong("PlanId"),
                    arguments!!.getLong("TemplateId"),
                    arguments!!.getLong("TemplateType"),
                    arguments!!.getString("MentorName")!!,
                    arguments!!.getString("CounseleeName")!!,
                    arguments!!.getString("Time")!!,
                    arguments!!.getBoolean("IsDone", false)
                ) as T
            }
        }).get(CoachTemplateInspectViewModel::class.java)
    }

    /**
     * The adapter is built with the view model's done flag, so touching the adapter first also
     * forces the view model to be created.
     */
    private val mAdapter: TemplateInspectAdapter by lazy {
        TemplateInspectAdapter(mViewModel.isDone)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_template_inspect, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both this stream and viewLiveData replace the whole adapter list, so whichever emits
        // last decides what is shown.
        mViewModel.itemsLiveData.observe(viewLifecycleOwner, Observer { datas ->
            mAdapter.replaceData(datas)
        })

        // checkState handles the non-success states, and the list is replaced only on SUCCESS with
        // a non-null payload.
        mViewModel.viewLiveData.observe(viewLifecycleOwner, Observer { httpState ->
            checkState(httpState)
            if (httpState.state == HttpStateEnum.SUCCESS) {
                httpState.t?.let {
                    mAdapter.replaceData(it)
                }
            }
        })

        // A successful commit or draft save shows a toast, reports RESULT_OK to the caller and
        // closes the activity.
        mViewModel.commitLiveData.observe(viewLifecycleOwner, Observer { httpState ->
            checkState(httpState)
            if (httpState.state == HttpStateEnum.SUCCESS) {
                toast(this, "保存成功")
                this.activity!!.setResult(Activity.RESULT_OK)
                this.activity!!.finish()
            }
        })

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.adapter = mAdapter

        // The observers are registered before the load starts.
        mViewModel.getTemplateData()
    }

    /**
     * Submitting and saving a draft share commit and differ only in the isDraft flag, which picks
     * the view model call at the end.
     */
    override fun checkAndCommit() {
        commit()
    }

    override fun saveDraft() {
        commit(true)
    }

    private fun commit(isDraft: Boolean = false) {
        val planId = mViewModel.planId
        val counseleeLogin = mViewModel.counseleeLogin

        // infos is handed to the report here and is filled in the scoring loop below, one entry
        // per inspect code.
        val infos = mutableListOf<ReportInspectCommitInfoDto>()
        val data = ReportInspectCommitDto(
            counseleeLogin = counseleeLogin,
            pmId = planId,
            inspectInfoList = infos
        ) //提交的最终dto


        val list = mAdapter.data

        // mutableMapOf keeps insertion order, so the groups are scored and added in the order
        // their codes first appear in the list.
        val infoMap = mutableMapOf<String?, ReportInspectCommitInfoDto>()


        list.forEach {

            // 成员名称
            if (it is TemplateItemSimpleTextDto) {
                // Only a simple text row with fType -2 supplies the member name. If several such
                // rows exist, the last one wins.
                if (it.fType == -2) {
                    data.memberName = it.content
                }
            }

            // 基础信息
            if (it is TemplateItemInspectDto) {
                val info: ReportInspectCommitInfoDto
                // Rows that share a code are merged into one info. The first row of a code creates
                // the group.
                if (infoMap.containsKey(it.code)) {
                    info = infoMap[it.code]!!
                } else {
                    info = ReportInspectCommitInfoDto(mutableListOf(), mutableListOf())
                    infoMap[it.code] = info
                }

                // The fType 1 row is the base item, and the scoring below treats its enable flag
                // as whether the code counts at all.
                if (it.fType == 1) {
                    val assess = ReportInspectCommitAssessesDto(
                        cusCode = it.code,
                        customer = it.name,
                        fType = 1,
                        id = it.id,
                        info = it.info,
                        enable = it.yesOrNo == true
                    )
                    info.cusInspect.add(assess)
                }
            }

            //基础信息提交情况
            if (it is TemplateItemInspectRemarkDto) {
                // This lookup and the [0] index need an inspect row with the same code, holding
                // its fType 1 item, to appear earlier in the list.
                val info = infoMap[it.code]!!
                val baseInfo = info.cusInspect[0]
                // fTypes 2 to 5 add a remark-carrying entry to cusInspect, while fType 6 goes to
                // saleInfo, which is scored separately.
                if (it.fType == 2) {
                    if (baseInfo.score > 0) {

                    }
                    val assess = ReportInspectCommitAssessesDto(
                        cusCode = it.code,
                        customer = it.name,
                        fType = 2,
                        id = it.id,
                        info = it.info,
                        enable = it.yesOrNo == true,
                        fremark = it.remark
                    )
                    info.cusInspect.add(assess)
                }
                if (it.fType == 3) {
                    if (it.yesOrNo != true) {
                        baseInfo.score = baseInfo.score - 4
                    }
                    val assess = ReportInspectCommitAssessesDto(
                        cusCode = it.code,
                        customer = it.name,
                        fType = 3,
                        id = it.id,
                        info = it.info,
                        enable = it.yesOrNo == true,
                        fremark = it.remark
                    )
                    info.cusInspect.add(assess)
                }
                if (it.fType == 4) {
                    if (it.yesOrNo != true) {
                        baseInfo.score = baseInfo.score - 1
                    }
                    val assess = ReportInspectCommitAssessesDto(
                        cusCode = it.code,
                        customer = it.name,
                        fType = 4,
                        id = it.id,
                        info = it.info,
                        enable = it.yesOrNo == true,
                        fremark = it.remark
                    )
                    info.cusInspect.add(assess)
                }
                if (it.fType == 5) {
                    val assess = ReportInspectCommitAssessesDto(
                        cusCode = it.code,
                        customer = it.name,
                        fType = 5,
                        id = it.id,
                        info = it.info,
                        enable = it.yesOrNo == true,
                        fremark = it.remark
                    )
                    info.cusInspect.add(assess)
                }

                if (it.fType == 6) {
                    val assess = ReportInspectCommitAssessesDto(
                        cusCode = it.code,
                        customer = it.name,
                        fType = 6,
                        id = it.id,
                        info = it.info,
                        enable = it.yesOrNo == true,
                        fremark = it.remark
                    )
                    info.saleInfo.add(assess)
                }
            }
        }

        var totalScore = 0
        infoMap.entries.forEach { entry ->
            val value = entry.value
            var score = 0

            // A code scores only when its fType 1 base entry exists and is enabled, and then it
            // starts at 25.
            val baseInfo = value.cusInspect.find { it.fType == 1 }
            val hasItemSelected = (baseInfo != null && baseInfo.enable)

            if (hasItemSelected) { // 基础信息选中了项目
                score = 25
            } else {
                score = 0
            }
            // Example: 25, minus 4 for one disabled fType 2, minus 2 for two disabled fType 4,
            // minus 5 and minus 10 for three disabled sale entries, gives 4.
            if (score > 0) { //基础得分>0才统计后面的得分
                value.cusInspect.forEach {
                    if (it.fType == 2 || it.fType == 3) {
                        if (!it.enable) {
                            score -= 4
                        }
                    }
                    if (it.fType == 4 || it.fType == 5) {
                        if (!it.enable) {
                            score -= 1
                        }
                    }
                }
                // count lets only the first two disabled sale entries cost points, 5 for the first
                // and 10 for the second. Any further disabled ones cost nothing.
                var count = 2
                value.saleInfo.forEach {
                    if (!it.enable && count == 2) {
                        count--
                        score -= 5
                    } else if (!it.enable && count == 1) {
                        count--
                        score -= 10
                    }
                }
            }

            // The final group score is stored on the first cusInspect entry, which is the fType 1
            // row when that code's base row was listed first.
            value.cusInspect[0].score = score
            infos.add(value)
            totalScore += score
        }

        // average holds the sum of all group scores, not their mean.
        data.average = totalScore
        data.id = mViewModel.templateId

        if (isDraft) {
            mViewModel.draftReport(data)
        } else {
            mViewModel.commitReport(data)
        }
    }

    /**
     * The check always passes.
     */
    override fun check(): Boolean {

        return true
    }
}
