/*
 * Binds each CoachPlanDto to an item_coach_plan row. The title gets an online or offline suffix
 * for four template type names. A colored side block and the name color then split rows three
 * ways: the five non-coaching plan types in grey, plans where the given user is mentor in green,
 * and all others in amber. Every branch sets the block text, block background and title color, so
 * a recycled holder never keeps the previous row's styling.
 */
package com.raldeto.ufs.ui.coach

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.ui.community.questionanswer.UserInfoDto

class CoachPlanAdapter(private val userInfoDto: UserInfoDto) :
    BaseQuickAdapter<CoachPlanDto, BaseViewHolder>(R.layout.item_coach_plan, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: CoachPlanDto) {
        // Only these four names get a suffix. Any type other than "online" gets the offline one,
        // including null.
        if (item.planTemplateTypeName == "业务教练"
            || item.planTemplateTypeName == "关键对话"
            || item.planTemplateTypeName == "敏捷导师"
            || item.planTemplateTypeName == "超级辅导"
        ) {
            //属于辅导
            if (item.type == "online") {
                helper.setText(R.id.tv_plan_name, "${item.planTemplateTypeName}-线上")
            } else {
                helper.setText(R.id.tv_plan_name, "${item.planTemplateTypeName}-线下")
            }
        } else {
            //不属于辅导
            helper.setText(R.id.tv_plan_name, item.planTemplateTypeName)
        }
        // check may return null for an unknown status, and then null text is set on the status
        // view.
        val cse = CoachStatusEnum.check(item.planStatus)
        //状态
        helper.setText(R.id.tv_plan_status, cse?.desc)
        //时间
        helper.setText(R.id.tv_plan_time, TimeUtils.format(item.coachingTime, "yyyy-MM-dd"))

        // These five plan types count as "other". The person row is hidden through setGone(…,
        // false), and the block shows grey text with its characters stacked by the newline.
        if (item.planType == CoachPlanTypeEnum.PAY_A_VISIT.planType ||
            item.planType == CoachPlanTypeEnum.MEETING.planType ||
            item.planType == CoachPlanTypeEnum.TRAIN.planType ||
            item.planType == CoachPlanTypeEnum.ADMINISTRATIVE.planType ||
            item.planType == CoachPlanTypeEnum.VACATION.planType
        ) {
            helper.setGone(R.id.tv_counselee_name, false)
            helper.setText(R.id.color_lump, "其\n他")
            helper.setBackgroundColor(
                R.id.color_lump,
                ContextCompat.getColor(mContext, R.color.color_FF666666)
            )
            helper.setTextColor(
                R.id.tv_plan_name,
                ContextCompat.getColor(mContext, R.color.color_FF666666)
            )
        } else {
            //如果是userInfo直接看自己列表,显示被辅导人
            if (item.mentorId == userInfoDto.userId) {
                helper.setGone(R.id.tv_counselee_name, true)
                helper.setText(R.id.tv_user_hint, "被辅导人:")
                helper.setText(R.id.tv_user_name, item.counseleeName)
                helper.getView<TextView>(R.id.tv_user_hint)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.icon_counselee,
                        0,
                        0,
                        0
                    )

                helper.setText(R.id.color_lump, "辅\n导")
                helper.setBackgroundColor(
                    R.id.color_lump,
                    ContextCompat.getColor(mContext, R.color.color_green)
                )
                helper.setTextColor(
                    R.id.tv_plan_name,
                    ContextCompat.getColor(mContext, R.color.color_green)
                )
            } else {
                //显示辅导人姓名
                helper.setGone(R.id.tv_counselee_name, true)
                helper.setText(R.id.tv_user_hint, "辅导人:")
                helper.setText(R.id.tv_user_name, item.mentorName)
                helper.getView<TextView>(R.id.tv_user_hint)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_mentor, 0, 0, 0)

                helper.setText(R.id.color_lump, "接\n受\n辅\n导")
                helper.setBackgroundColor(
                    R.id.color_lump,
                    ContextCompat.getColor(mContext, R.color.color_amber)
                )
                helper.setTextColor(
                    R.id.tv_plan_name,
                    ContextCompat.getColor(mContext, R.color.color_amber)
                )
            }
        }
    }

}
