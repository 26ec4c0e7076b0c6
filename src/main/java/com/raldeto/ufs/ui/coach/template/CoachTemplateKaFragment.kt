/*
 * Validates a coaching form whose rows come from mAdapter.data before it may be submitted.
 * newInstance packs the plan, template, names, time and done flag into the fragment's arguments.
 * check() walks every adapter item once: it first enforces required text inputs, then counts
 * scored items per fType group (1–6, 7–12, 13–17, 18–21) and keeps each group's remark text. After
 * the loop it applies the rules in a fixed order and stops at the first failure, showing one toast
 * and returning false; true means every rule passed.
 */
package com.raldeto.ufs.ui.coach.template

import android.os.Bundle
import com.raldeto.ufs.ui.coach.template.itemdto.BaseInputTemplateItemDto
import com.raldeto.ufs.ui.coach.template.itemdto.BaseTemplateItemDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInputTextDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemKaInputScoreDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemKaInputScoreTextDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemKaInputTextTwoDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemSimpleInputDto
import com.raldeto.ufs.widget.toast

class CoachTemplateKaFragment : CoachTemplateFormFragment(), TemplateInterFace {

    companion object {
        /**
         * Stores every input in a Bundle as arguments, so the string keys here must match the ones
         * used when the arguments are read back; isDone defaults to false.
         */
        fun newInstance(
            planId: Long,
            templateId: Long,
            templateType: Long,
            mentorName: String,
            counseleeName: String,
            time: String,
            isDone: Boolean = false
        ): CoachTemplateKaFragment {
            val fragment = CoachTemplateKaFragment()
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

        /**
         * Nullable because KClass.simpleName may return null.
         */
        val TAG: String? = CoachTemplateKaFragment::class.simpleName
    }

    //重写check方法
    override fun check(): Boolean {
        // Switches the adapter into check mode and rebinds all rows before any rule is tested, so
        // this happens even when check() later returns false.
        mAdapter.isCheck = true
        mAdapter.notifyDataSetChanged()

        //必填校验
        var hasNotInput = false
        //每节点提交需满足（有填写评分）
        var type1 = 6
        // Each counter starts at the number of fType values in its group and drops by one per
        // scored item, so a value below its start means the group has at least one score; for
        // example, two scored items in 1–6 leave type1 at 4.
        var type2 = 6
        var type3 = 5
        var type4 = 4

        // inspectNum counts every score item of either score type, and noInput counts those among
        // them whose score is not empty.
        var inspectNum = 0
        var noInput = 0

        // Each remark ends up holding inputContent of the last TemplateItemKaInputScoreTextDto in
        // its fType group, because later items overwrite it; it stays an empty string if the group
        // has none.
        var remark1: String? = ""
        var remark2: String? = ""
        var remark3: String? = ""
        var remark4: String? = ""

        for (it in mAdapter.data) {
            if (it is BaseInputTemplateItemDto) {
                // Only required items are checked; the first empty one toasts its title and breaks
                // the loop, so counting stops there, but check() then returns false at once.
                if (it.required) {
                    if (it is TemplateItemSimpleInputDto) {
                        if (it.inputContent.isNullOrEmpty()) {
                            pleaseInput(it.title)
                            hasNotInput = true
                            break
                        }
                    }
                    if (it is TemplateItemInputTextDto) {
                        if (it.inputContent.isNullOrEmpty()) {
                            pleaseInput(it.title)
                            hasNotInput = true
                            break
                        }
                    }
                    if (it is TemplateItemKaInputTextTwoDto) {
                        if (it.inputContent1.isNullOrEmpty()) {
                            pleaseInput(it.title1)
                            hasNotInput = true
                            break
                        }
                    }
                }
            }

            // The four group blocks differ only in fType range and counter; items of other types
            // inside a range are ignored.
            if (it is BaseTemplateItemDto && 1 <= it.fType && 6 >= it.fType) {
                when (it) {
                    is TemplateItemKaInputScoreDto -> {
                        if (!it.score.isNullOrEmpty()) {
                            type1--
                        }
                    }
                    is TemplateItemKaInputScoreTextDto -> {
                        if (!it.score.isNullOrEmpty()) {
                            type1--
                        }
                    }
                }
            }
            if (it is BaseTemplateItemDto && 7 <= it.fType && 12 >= it.fType) {
                when (it) {
                    is TemplateItemKaInputScoreDto -> {
                        if (!it.score.isNullOrEmpty()) {
                            type2--
                        }
                    }
                    is TemplateItemKaInputScoreTextDto -> {
                        if (!it.score.isNullOrEmpty()) {
                            type2--
                        }
                    }
                }
            }
            if (it is BaseTemplateItemDto && 13 <= it.fType && 17 >= it.fType) {
                when (it) {
                    is TemplateItemKaInputScoreDto -> {
                        if (!it.score.isNullOrEmpty()) {
                            type3--
                        }
                    }
                    is TemplateItemKaInputScoreTextDto -> {
                        if (!it.score.isNullOrEmpty()) {
                            type3--
                        }
                    }
                }
            }
            if (it is BaseTemplateItemDto && 18 <= it.fType && 21 >= it.fType) {
                when (it) {
                    is TemplateItemKaInputScoreDto -> {
                        if (!it.score.isNullOrEmpty()) {
                            type4--
                        }
                    }
                    is TemplateItemKaInputScoreTextDto -> {
                        if (!it.score.isNullOrEmpty()) {
                            type4--
                        }
                    }
                }
            }
            if (it is TemplateItemKaInputScoreTextDto) {
                inspectNum++
                if (!it.score.isNullOrEmpty()) {
                    noInput++
                }
                if (1 <= it.fType && 6 >= it.fType) {
                    remark1 = it.inputContent
                }
                if (7 <= it.fType && 12 >= it.fType) {
                    remark2 = it.inputContent
                }
                if (13 <= it.fType && 17 >= it.fType) {
                    remark3 = it.inputContent
                }
                if (18 <= it.fType && 21 >= it.fType) {
                    remark4 = it.inputContent
                }
            }
            if (it is TemplateItemKaInputScoreDto) {
                inspectNum++
                if (!it.score.isNullOrEmpty()) {
                    noInput++
                }
            }
        }

        if (hasNotInput) return false
        // Applies only when the form has at least two score items: with 21 score items and one
        // filled, noInput is 1 and submission is refused.
        if (!hasNotInput && inspectNum >= 2 && noInput < 2) {
            toast(this@CoachTemplateKaFragment, "至少填写两个评分")
            return false
        }

        // A group needs its remark only once something in it is scored; groups are tested in order
        // 1 to 4, and only the first missing remark is reported.
        if (type1 < 6 && remark1.isNullOrEmpty()) {
            toast(this@CoachTemplateKaFragment, "请填写激发需求的描述及改进建议")
            return false
        }
        if (type2 < 6 && remark2.isNullOrEmpty()) {
            toast(this@CoachTemplateKaFragment, "请填写方案说明的描述及改进建议")
            return false
        }
        if (type3 < 5 && remark3.isNullOrEmpty()) {
            toast(this@CoachTemplateKaFragment, "请填写达成销售的描述及改进建议")
            return false
        }
        if (type4 < 4 && remark4.isNullOrEmpty()) {
            toast(this@CoachTemplateKaFragment, "请填写持续跟踪的描述及改进建议")
            return false
        }
        return true
    }

    /**
     * Shows a toast built from a fixed prompt prefix followed by the item's title.
     */
    private fun pleaseInput(title: String) {
        toast(this@CoachTemplateKaFragment, "请填写$title")
        return
    }
}
