/*
 * Shows a bottom-sheet dialog with a title and an HTML-formatted rules text that depend on a
 * TemplateTypeEnum value. Callers build it with newInstance and open it through show(manager,
 * typeEnum). That call starts the dialog transaction first and then fills the title and content
 * fields. onResume later copies those fields into the layout's two TextViews, so the text is
 * chosen in show and displayed only once the view is resumed.
 */
package com.raldeto.ufs.ui.coach

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.raldeto.ufs.R
import com.raldeto.ufs.base.HeightBottomSheetDialogFragment
import com.raldeto.ufs.ui.coach.template.TemplateTypeEnum

/**
 * 辅导规则说明
 */
class CoachRuleFragment : HeightBottomSheetDialogFragment() {
    companion object {
        /**
         * Holds the class's simple name; its type is nullable String because simpleName may return
         * null.
         */
        val TAG = CoachRuleFragment::class.simpleName

        /**
         * Attaches an empty arguments bundle, so the dialog carries no data of its own; the title
         * and text come only from the later call to show.
         */
        fun newInstance(): CoachRuleFragment {
            val fragment = CoachRuleFragment()
            val bundle = Bundle()

            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Holds HTML markup, such as font color tags and br line breaks, and stays empty until show
     * assigns it.
     */
    var content: String = ""
    var title: String = ""

    /**
     * The inflated layout must contain tv_content and tv_title, because onResume looks both up and
     * asserts they are non-null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_coach_rule, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Html.fromHtml turns the markup into styled text, so the colored headings and line breaks
        // appear in the TextView; view!! relies on onCreateView having returned the inflated
        // layout.
        view!!.findViewById<TextView>(R.id.tv_content)!!.text = Html.fromHtml(content)
        view!!.findViewById<TextView>(R.id.tv_title)!!.text = title
    }

    /**
     * The assignments after super.show are still seen by onResume, because the show transaction is
     * committed asynchronously and the view is built and resumed afterwards.
     */
    fun show(manager: FragmentManager, typeEnum: TemplateTypeEnum) {
        super.show(manager, tag)

        // The title depends only on whether the type is a mentor type; for example MENTOR_ONLINE
        // gets the mentor title, while COACH_DSR falls to else and gets the scoring-rules title.
        when (typeEnum) {
            TemplateTypeEnum.MENTOR_OFFLINE -> {
                title = "导师说明"
            }
            TemplateTypeEnum.MENTOR_ONLINE -> {
                title = "导师说明"
            }
            else -> {
                title = "评分标准与要求"
            }
        }

        // Each listed type gets its own text, and any other enum value gets the general scale in
        // the else branch; the two mentor types share identical text, as do the two super-coach
        // types.
        when (typeEnum) {
            TemplateTypeEnum.COACH_DSR -> {
                content = "<font color = '#2FD09C'>评分标准：</font><br>" +
                        "1分:不可接受,大部分不能达到工作标准;<br>" +
                        "2分:50%的拜访未达到要求,但在改进中;<br>" +
                        "3分:80%的拜访达到要求,经提醒能有很好的改进;<br>" +
                        "4分:100%达到工作标准;<br>" +
                        "5分:始终超过工作标准.<br>" +
                        "<font color = '#2FD09C'>评估准则：</font><br>" +
                        "1、每月应对DSR进行一次完整的评估 <br>" +
                        "2、每次随访不能少于6客户（80％标准给予3分） <br>" +
                        "3、每季度进行一次回顾和总结 <br>" +
                        "4、每月应将分数及结果汇总在评分表<br>"
            }

            // This text has no 1-to-5 scale; it lists assessment guidelines and the passing
            // averages by years in the role.
            TemplateTypeEnum.KA -> {
                content = "<font color = '#2FD09C'>评估准则：</font><br>" +
                        "1、有效拜访为一次拜访2家客户或拜访时长在4小时以上;<br>" +
                        "2、在岗年限0~1年或1年以上的KA队员均适用于此表;<br>" +
                        "3、对于在岗0~1年的KA队员，每一次随访，重点关注四板块中标星的评估内容即可；且每一次随访，只需选择四大板块中其中一个进行评估；需要有得分及相应的行为描述及改进建议;<br>" +
                        "4、对于在岗1年以上的KA队员，每一次随访，可以任意针对四大板块中，累计不少于2项评估内容进行评估，需要有得分及相应的行为描述及改进建议;<br>" +
                        "5、下一次随访评分应该更有重点进行评分（上一次评分依据，有结果，有回报，有影响的项目）<br>" +
                        "<font color = '#2FD09C'>评分结果：</font><br>" +
                        "0~1年合格：平均分达1.8 分;<br>" +
                        "1年以上合格：平均分达2.4分<br>"
            }
            // This uses the same 40/60/80/100 percent steps as the else branch, but its 1-point
            // line and its list of requirements differ.
            TemplateTypeEnum.TEA_WHOLESALE -> {
                content = "<font color = '#2FD09C'>评分标准：</font><br>" +
                        "1分:有效拜访为一次拜访2家客户或拜访时长在4小时以上;<br>" +
                        "2分:40%的拜访达到公司要求;<br>" +
                        "3分:60%的拜访达到公司要求;<br>" +
                        "4分:80%的拜访达到公司要求;<br>" +
                        "5分:100%的拜访达到公司要求<br>" +
                        "<font color = '#2FD09C'>评分要求：</font><br>" +
                        "1.入职\"≥6个月\"的BC要求达到3分的标准。<br>" +
                        "2.入职\"≥12个月\"的BC要求达到4分的标准。<br>" +
                        "3.每一次辅导至少需要2--3项辅导目标。<br>"
            }
            TemplateTypeEnum.MENTOR_ONLINE -> {
                content = "<font color = '#2FD09C'>成长导师：</font><br>" +
                        "WL1员工对应Trainer，WL2员工对应HR Manager<br>" +
                        "<font color = '#2FD09C'>行动导师：</font><br>" +
                        "被辅导者的Line Manager<br>" +
                        "<font color = '#2FD09C'>专家导师：</font><br>" +
                        "该“敏捷导师”项目指定的内部专家导师"
            }
            TemplateTypeEnum.MENTOR_OFFLINE -> {
                content = "<font color = '#2FD09C'>成长导师：</font><br>" +
                        "WL1员工对应Trainer，WL2员工对应HR Manager<br>" +
                        "<font color = '#2FD09C'>行动导师：</font><br>" +
                        "被辅导者的Line Manager<br>" +
                        "<font color = '#2FD09C'>专家导师：</font><br>" +
                        "该“敏捷导师”项目指定的内部专家导师"
            }
            // Unlike the other types, this text gives only a short note describing each score from
            // 5 down to 1.
            TemplateTypeEnum.SUPER_COACH -> {
                content = "<font color = '#2FD09C'>注：</font><br>" +
                        "5分优秀，上述各小项都具备并完美完成；<br>" +
                        "4分良好，上述各小项都具备并完成良好；<br>" +
                        "3分合格，上述各小项都具备并能达到公司标准；<br>" +
                        "2分亟待提高，上述各小项未能全部具备；<br>" +
                        "1分差"
            }
            TemplateTypeEnum.SUPER_COACH_ONLINE -> {
                content = "<font color = '#2FD09C'>注：</font><br>" +
                        "5分优秀，上述各小项都具备并完美完成；<br>" +
                        "4分良好，上述各小项都具备并完成良好；<br>" +
                        "3分合格，上述各小项都具备并能达到公司标准；<br>" +
                        "2分亟待提高，上述各小项未能全部具备；<br>" +
                        "1分差"
            }
            else -> {
                // This default text also applies to any enum value added later that no branch
                // above matches.
                content = "<font color = '#2FD09C'>评分标准：</font><br>" +
                        "1分:不可接受,完全达不到该条款的要求;<br>" +
                        "2分:40%的拜访达到公司要求;<br>" +
                        "3分:60%的拜访达到公司要求;<br>" +
                        "4分:80%的拜访达到公司要求;<br>" +
                        "5分:100%的拜访达到公司要求<br>" +
                        "<font color = '#2FD09C'>评分要求：</font><br>" +
                        "1.入职\"≥6个月\"的BC要求达到3分的标准。<br>" +
                        "2.入职\"≥12个月\"的BC要求达到4分的标准。<br>" +
                        "3.每一次辅导至少需要2--3项辅导目标。<br>" +
                        "4.每个季度需要对BC进行一次全面的评估。"
            }
        }
    }
}
