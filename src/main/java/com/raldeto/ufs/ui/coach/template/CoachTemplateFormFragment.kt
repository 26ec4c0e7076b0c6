/*
 * Shows a coaching report template as a list of editable rows and turns the entered values into a
 * report to save as a draft or to commit. The fragment gets its plan, template and people details
 * from its arguments and passes them to a CoachTemplateFormViewModel, which loads the template
 * rows and submits the result. Rows flow from the view model's LiveData into TemplateFormAdapter,
 * and the user edits them there. On commit, check() validates the adapter's rows and commit()
 * walks them again to build a ReportFormCommitDto with header fields, per-row assessments and an
 * average score. A successful commit ends the hosting activity with RESULT_OK.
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
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.ui.coach.template.itemdto.BaseInputTemplateItemDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemDialogueDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemDsrInputScoreDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInputScoreDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInputTextDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInputTextScoreDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInputTextThreeDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemKaInputScoreDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemKaInputScoreTextDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemKaInputTextTwoDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemSimpleInputDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemTeaFohInputTextScoreDto
import com.raldeto.ufs.widget.toast

/**
 * The host calls checkAndCommit or saveDraft through TemplateInterFace, and both read the rows the
 * adapter currently holds, so they only make sense after the template data has loaded.
 */
open class CoachTemplateFormFragment : BaseFragment(), TemplateInterFace {

    companion object {
        val TAG = CoachTemplateFormFragment::class.simpleName
        /**
         * The bundle keys written here must match the ones the view model factory reads back;
         * isDone defaults to false, which opens the form for editing.
         */
        fun newInstance(
            planId: Long,
            templateId: Long,
            templateType: Long,
            mentorName: String,
            counseleeName: String,
            time: String,
            isDone: Boolean = false
        ): CoachTemplateFormFragment {
            val fragment = CoachTemplateFormFragment()
            val bundle = Bundle()
            bundle.putLong("PlanId", planId)
            bundle.putLong("TemplateId", templateId)
            bundle.putLong("TemplateType", templateType)
            bundle.putString("MentorName", mentorName)
            bundle.putString("CounseleeName", counseleeName)
            bundle.putString("Time", time)
            bundle.putBoolean("IsDone", isDone)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The view model is scoped to this fragment, so the factory runs only when no instance exists
     * yet, and a configuration change reuses the loaded state. The arguments must come from
     * newInstance: a missing bundle or a missing string key fails on the !! operators.
     */
    val mViewModel: CoachTemplateFormViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                val planId = arguments!!.getLong("PlanId")
                val templateId = arguments!!.getLong("TemplateId")
                val templateType = arguments!!.getLong("TemplateType")
                val mentorName = arguments!!.getString("MentorName")
                val time = arguments!!.getString("Time")
                val counsellee = arguments!!.getString("CounseleeName")
                val isDone = arguments!!.getBoolean("IsDone", false)
                // The mentor, counsellee and time strings are required non-null by the view model
                // constructor, so each one must have been put into the bundle.
                return CoachTemplateFormViewModel(planId, templateId, templateType, mentorName!!, counsellee!!, time!!, isDone) as T
            }
        }).get(CoachTemplateFormViewModel::class.java)
    }

    /**
     * Creating the adapter also creates the view model, because the adapter needs isDone at
     * construction time.
     */
    val mAdapter: TemplateFormAdapter by lazy {
        TemplateFormAdapter(mViewModel.isDone)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_template_form, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Two sources can replace the rows: itemsLiveData, and viewLiveData when its state is
        // SUCCESS and it carries a payload. Whichever emits last decides what the adapter shows.
        mViewModel.itemsLiveData.observe(viewLifecycleOwner, Observer { mAdapter.replaceData(it) })
        // checkState is called for every state so the base fragment can react to loading and error
        // states, while only SUCCESS changes the list.
        mViewModel.viewLiveData.observe(viewLifecycleOwner, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS)
                it.t?.let { items -> mAdapter.replaceData(items) }
        })

        // A successful save shows a toast, sets RESULT_OK so the caller can refresh, and closes
        // the activity, so no further edits happen in this screen.
        mViewModel.commitLiveData.observe(viewLifecycleOwner, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                toast("保存成功")
                activity!!.setResult(Activity.RESULT_OK)
                activity!!.finish()
            }
        })

        val mRecyclerView: RecyclerView = requireView().findViewById(R.id.recycler_view)
        mRecyclerView.adapter = mAdapter
        // The load is started only after all observers are registered, so the first emission
        // reaches the adapter.
        mViewModel.getTemplateData()
    }

    /**
     * Validation comes first, and commit runs only if every rule in check passes.
     */
    override fun checkAndCommit() {
        if (check()) {
            commit()
        }
    }

    /**
     * A draft skips validation entirely, so it may hold empty or partly filled rows.
     */
    override fun saveDraft() {
        commit(true)
    }

    /**
     * Builds the report by walking every adapter row once. Rows with certain negative fType values
     * fill header fields, and rows with positive fType become assessment entries. Filled scores
     * are summed and counted for the average.
     */
    private fun commit(isDraft: Boolean = false) {
        var id: Long? = mViewModel.templateId
        // Both -1 and 0 mean that no saved template id exists, so the id is sent as null.
        if (-1L == id || 0L == id) {
            id = null
        }
        val reportFormCommitDto =
            ReportFormCommitDto(
                id,
                fType = mViewModel.templateType,
                pmId = mViewModel.planId
            )
        val assesses = mutableListOf<ReportFormCommitAssessesDto>()

        var couScore = 0
        var sumScore = 0f
        // Negative fType codes map to header fields: -4 is the customer, -3 is lmName, -6 is city,
        // and -7 is route for both text and simple rows. Any other code of zero or below is
        // ignored.
        mAdapter.data.forEach { item ->
            if (item is TemplateItemInputTextDto && item.fType == -4) {
                reportFormCommitDto.customer = item.inputContent
            } else if (item is TemplateItemInputTextDto && item.fType == -7) {
                reportFormCommitDto.route = item.inputContent
            } else if (item is TemplateItemSimpleInputDto && item.fType == -3) {
                reportFormCommitDto.lmName = item.inputContent
            } else if (item is TemplateItemSimpleInputDto && item.fType == -7) {
                reportFormCommitDto.route = item.inputContent
            } else if (item is TemplateItemSimpleInputDto && item.fType == -6) {
                reportFormCommitDto.city = item.inputContent
            }
            // Only BaseInputTemplateItemDto rows with a positive fType are treated as assessments.
            // Each type check below is independent, so a row matching two of them would add two
            // entries.
            if (item is BaseInputTemplateItemDto && item.fType > 0) {
                if (item is TemplateItemSimpleInputDto) {
                    val inputContent = item.inputContent
                    if (!inputContent.isNullOrEmpty()) {
                        val reportFormCommitAssessesDto =
                            ReportFormCommitAssessesDto(item.id, fType = item.fType, content1 = inputContent)
                        assesses.add(reportFormCommitAssessesDto)
                    }
                }
                if (item is TemplateItemInputTextDto) {
                    val inputContent = item.inputContent
                    if (!inputContent.isNullOrEmpty()) {
                        val reportFormCommitAssessesDto =
                            ReportFormCommitAssessesDto(
                                item.id,
                                fType = item.fType,
                                content1 = inputContent
                            )
                        assesses.add(reportFormCommitAssessesDto)
                    }
                }
                if (item is TemplateItemDialogueDto) {
                    val inputContent = item.inputContent
                    if (!inputContent.isNullOrEmpty()) {
                        val reportFormCommitAssessesDto =
                            ReportFormCommitAssessesDto(
                                item.id,
                                fType = item.fType,
                                content1 = inputContent
                            )
                        assesses.add(reportFormCommitAssessesDto)
                    }
                }
                // Score strings go through toFloat, so a non-numeric score throws
                // NumberFormatException here. Whole numbers are sent without a decimal part: "4.0"
                // becomes sc=4.0 and isi=4, which are equal, so "4" is sent, while "3.5" stays
                // "3.5".
                if (item is TemplateItemInputScoreDto) {
                    val score = item.score
                    if (!score.isNullOrEmpty()) {
                        val sc = if (score.isNullOrEmpty()) 0f else score.toFloat()
                        sumScore += sc
                        couScore++
                        val isi = sc.toInt()
                        val scoreStr = if (sc == isi * 1f) isi.toString() else sc.toString()
                        val reportFormCommitAssessesDto =
                            ReportFormCommitAssessesDto(item.id, score = scoreStr, fType = item.fType)
                        assesses.add(reportFormCommitAssessesDto)
                    }
                }

                // This row is skipped only when the score and both texts are all empty. Otherwise
                // it is sent, with an empty string for any part left blank, and only a filled
                // score adds to the average.
                if (item is TemplateItemInputTextScoreDto) {
                    val score = item.score
                    val inputContent1 = item.inputContent1
                    val inputContent2 = item.inputContent2
                    if (!(score.isNullOrEmpty() && inputContent1.isNullOrEmpty() && inputContent2.isNullOrEmpty())) {
                        var scoreStr = ""
                        if (!score.isNullOrEmpty()) {
                            val sc = if (score.isNullOrEmpty()) 0f else score.toFloat()
                            sumScore += sc
                            couScore++
                            val isi = sc.toInt()
                            scoreStr = if (sc == isi * 1f) isi.toString() else sc.toString()
                        }
                        val reportFormCommitAssessesDto =
                            ReportFormCommitAssessesDto(item.id, score = scoreStr, fType = item.fType, content1 = inputContent1
                                ?: "", content2 = inputContent2 ?: "")
                        assesses.add(reportFormCommitAssessesDto)
                    }
                }


                // Unlike the other score rows, a DSR row is always sent, carrying score "" when
                // unscored, so the server receives every DSR row, filled or not.
                if (item is TemplateItemDsrInputScoreDto) {
                    val score = item.score

                    val scoreStr = if (!score.isNullOrEmpty()) {
                        val sc = if (score.isNullOrEmpty()) 0f else score.toFloat()
                        sumScore += sc
                        couScore++
                        val isi = sc.toInt()
                        val scoreStr = if (sc == isi * 1f) isi.toString() else sc.toString()
                        scoreStr
                    } else {
                        ""
                    }
                    val reportFormCommitAssessesDto =
                        ReportFormCommitAssessesDto(item.id, score = scoreStr, fType = item.fType)
                    assesses.add(reportFormCommitAssessesDto)
                }

                // A KA score-and-text row is sent if either its score or its text is filled. Its
                // score counts toward the average here, but check() does not count this type
                // toward the two-score rule.
                if (item is TemplateItemKaInputScoreTextDto) {
                    val score = item.score
                    val inputContent = item.inputContent
                    if (!(score.isNullOrEmpty() && inputContent.isNullOrEmpty())) {
                        var scoreStr = ""
                        if (!score.isNullOrEmpty()) {
                            val sc = if (score.isNullOrEmpty()) 0f else score.toFloat()
                            sumScore += sc
                            couScore++
                            val isi = sc.toInt()
                            scoreStr = if (sc == isi * 1f) isi.toString() else sc.toString()
                        }

                        val reportFormCommitAssessesDto =
                            ReportFormCommitAssessesDto(item.id, score = scoreStr, fType = item.fType, content1 = inputContent)
                        assesses.add(reportFormCommitAssessesDto)
                    }
                }

                // Sent when any of the three texts is filled, with empty strings for the blank
                // ones, so the receiver always gets all three content fields.
                if (item is TemplateItemInputTextThreeDto) {
                    val inputContent1 = item.inputContent1
                    val inputContent2 = item.inputContent2
                    val inputContent3 = item.inputContent3
                    if (!(inputContent1.isNullOrEmpty() && inputContent2.isNullOrEmpty() && inputContent3.isNullOrEmpty())) {
                        val reportFormCommitAssessesDto =
                            ReportFormCommitAssessesDto(
                                item.id,
                                fType = item.fType,
                                content1 = inputContent1 ?: "",
                                content2 = inputContent2 ?: "",
                                content3 = inputContent3 ?: ""
                            )
                        assesses.add(reportFormCommitAssessesDto)
                    }
                }

                // Same rule as the three-text row, applied to two texts: one filled text is enough
                // for the row to be sent.
                if (item is TemplateItemKaInputTextTwoDto) {
                    val inputContent1 = item.inputContent1
                    val inputContent2 = item.inputContent2
                    if (!(inputContent1.isNullOrEmpty() && inputContent2.isNullOrEmpty())) {
                        val reportFormCommitAssessesDto =
                            ReportFormCommitAssessesDto(
                                item.id,
                                fType = item.fType,
                                content1 = inputContent1 ?: "",
                                content2 = inputContent2 ?: ""
                            )
                        assesses.add(reportFormCommitAssessesDto)
                    }
                }

                // A TeaFoh row is always sent, whether or not it has a score. inputContent1 is
                // passed through as it is, without the empty-string default used for the other
                // text rows.
                if (item is TemplateItemTeaFohInputTextScoreDto) {
                    val score = item.score
                    var scoreStr = ""
                    if (!score.isNullOrEmpty()) {
                        val sc = if (score.isNullOrEmpty()) 0f else score.toFloat()
                        sumScore += sc
                        couScore++
                        val isi = sc.toInt()
                        scoreStr = if (sc == isi * 1f) isi.toString() else sc.toString()
                    }

                    val reportFormCommitAssessesDto =
                        ReportFormCommitAssessesDto(item.id, score = scoreStr, fType = item.fType, content1 = item.inputContent1)
                    assesses.add(reportFormCommitAssessesDto)
                }

                // A KA score row is sent only when it has a score, and that score counts toward
                // the average.
                if (item is TemplateItemKaInputScoreDto) {
                    val score = item.score
                    if (!score.isNullOrEmpty()) {
                        val sc = if (score.isNullOrEmpty()) 0f else score.toFloat()
                        sumScore += sc
                        couScore++
                        val isi = sc.toInt()
                        val scoreStr = if (sc == isi * 1f) isi.toString() else sc.toString()
                        val reportFormCommitAssessesDto =
                            ReportFormCommitAssessesDto(item.id, score = scoreStr, fType = item.fType)
                        assesses.add(reportFormCommitAssessesDto)
                    }
                }
            }
        }
        // The assessment list is attached even when it is empty.
        reportFormCommitDto.assesses = assesses
        // The average is set only if at least one score was filled; otherwise it keeps whatever
        // the constructor default is. For example, scores 4 and 3.5 give 7.5 / 2, which is
        // formatted as "3.75".
        if (couScore > 0) {
            val average = sumScore / couScore
            reportFormCommitDto.average = String.format("%.2f", average)
        }

        // A draft and a commit send the same payload; only the view model call differs.
        if (isDraft)
            mViewModel.draftReport(reportFormCommitDto)
        else
            mViewModel.commitReport(reportFormCommitDto)
    }

    /**
     * Returns false at the first failing row and shows a toast for it. Passing rows only then face
     * the rule that asks for at least two filled scores.
     */
    override fun check(): Boolean {
        // Setting isCheck and rebinding every row lets the adapter redraw the rows in checking
        // mode before the rules run.
        mAdapter.isCheck = true
        mAdapter.notifyDataSetChanged()
        var check = true
        // 评分项不能少于两项
        var couScore = 0// 计数
        var coNullScore = 0 // 未填分数数量
        for (item in mAdapter.data) {
            // These completeness rules apply only to rows marked required, and each failure stops
            // the loop at once.
            if (item is BaseInputTemplateItemDto && item.required) {
                if (item is TemplateItemSimpleInputDto && item.inputContent.isNullOrEmpty()) {
                    pleaseInput(item.title);check = false;break
                }
                if (item is TemplateItemInputTextDto && item.inputContent.isNullOrEmpty()) {
                    pleaseInput(item.title);check = false;break
                }
                // The minimum-length check comes after the empty check on the same row, so a null
                // or empty inputContent has already broken out of the loop before !! is reached.
                // Reordering these checks would let a required empty row throw here.
                if (item is TemplateItemInputTextDto && item.minInput > 0 && item.inputContent!!.length < item.minInput) {
                    pleaseInput(item.title);check = false;break
                }
                // The three parts of a three-text row are checked in order, and the toast is
                // triggered with the first missing part's own title.
                if (item is TemplateItemInputTextThreeDto && item.inputContent1.isNullOrEmpty()) {
                    pleaseInput(item.title1);
                    check = false;break
                }
                if (item is TemplateItemInputTextThreeDto && item.inputContent2.isNullOrEmpty()) {
                    pleaseInput(item.title2);
                    check = false;break
                }
                if (item is TemplateItemInputTextThreeDto && item.inputContent3.isNullOrEmpty()) {
                    pleaseInput(item.title3);
                    check = false;break
                }
                if (item is TemplateItemDialogueDto && item.inputContent.isNullOrEmpty()) {
                    pleaseInput(item.title);check = false;break
                }
            }

            // Applies whether or not the row is required: the two texts and the score must be all
            // empty or all filled. For example, text1 and the score filled with text2 empty fails.
            if (item is TemplateItemInputTextScoreDto) {
                val str1 = item.inputContent1.isNullOrEmpty()
                val str2 = item.inputContent2.isNullOrEmpty()
                val str3 = item.score.isNullOrEmpty()
                val str4 = !item.inputContent1.isNullOrEmpty()
                val str5 = !item.inputContent2.isNullOrEmpty()
                val str6 = !item.score.isNullOrEmpty()
                if (!((str1 && str2 && str3) || (str4 && str5 && str6))) {
                    toast("请完整填写" + item.title)
                    check = false;break
                }
            }

            // Same all-or-nothing rule for the single text and the score of a TeaFoh row.
            if (item is TemplateItemTeaFohInputTextScoreDto) {
                val s1 = item.inputContent1.isNullOrEmpty()
                val s2 = item.score.isNullOrEmpty()
                val s3 = !item.inputContent1.isNullOrEmpty()
                val s4 = !item.score.isNullOrEmpty()
                if (!((s1 && s2) || (s3 && s4))) {
                    toast("请完整填写" + item.title)
                    check = false
                    break
                }
            }

            // Counts the score rows and how many of them are empty. Only the InputScore,
            // InputTextScore, DSR and TeaFoh types are counted here, which is fewer types than
            // commit() averages.
            if (item is TemplateItemInputScoreDto) {
                couScore++
                if (item.score.isNullOrEmpty())
                    coNullScore++
            }

            // 统计评分项
            if (item is TemplateItemInputTextScoreDto) {
                couScore++
                if (item.score.isNullOrEmpty())
                    coNullScore++
            }
            if (item is TemplateItemDsrInputScoreDto) {
                couScore++
                if (item.score.isNullOrEmpty())
                    coNullScore++
            }
            if (item is TemplateItemTeaFohInputTextScoreDto) {
                couScore++
                if (item.score.isNullOrEmpty())
                    coNullScore++
            }
        }

        // 未填写评分项 》 总评分项 - 2
        if (check && couScore >= 2 && (couScore - coNullScore) < 2) {
            // The rule applies only when the form has two or more score rows. With 3 score rows of
            // which 2 are empty, 3 - 2 = 1 is filled, which is below 2, so the form fails; a form
            // with a single score row skips the rule.
            toast("至少填写两个评分")
            check = false
        }
        return check
    }

    private fun pleaseInput(title: String?) {
        toast("还有未填写完整的项目")
    }
}
