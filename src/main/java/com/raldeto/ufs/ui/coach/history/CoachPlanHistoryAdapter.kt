/*
 * Binds each CoachHistoryDto to an item_coach_plan row. The title, colour, side label and shown
 * name depend on the template name, the item's type, and whether fUserId matches the item's
 * userId. Rows where fUserId equals item.userId show the counselee in green with a short vertical
 * label. All other rows show the mentor in amber with a longer label.
 */
package com.raldeto.ufs.ui.coach.history

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.ui.coach.CoachStatusEnum

class CoachPlanHistoryAdapter(val fUserId: Long) : BaseQuickAdapter<CoachHistoryDto, BaseViewHolder>(R.layout.item_coach_plan, mutableListOf()) {

    override fun convert(helper: BaseViewHolder, item: CoachHistoryDto) {
        // Only these four template names get an online or offline suffix. Any type other than
        // "online", including an unexpected value, gets the offline suffix.
        if (item.templateName == "业务教练" || item.templateName == "关键对话" || item.templateName == "敏捷导师" || item.templateName == "超级辅导") {
            if (item.type == "online")
                helper.setText(R.id.tv_title, item.templateName + "-线上")
            else
                helper.setText(R.id.tv_title, item.templateName + "-线下")
        } else {
            helper.setText(R.id.tv_title, item.templateName)
        }

        // Every row shows the DONE status text, whatever the item holds.
        helper.setText(R.id.tv_status, CoachStatusEnum.DONE.desc)
        helper.setText(R.id.tv_date, TimeUtils.format(item.fDate, "yyyy-MM-dd"))

        // A row belongs to the fUserId side when the record's userId matches it. That side names
        // the counselee, and the other side names the mentor.
        if (fUserId == item.userId) {
            helper.setGone(R.id.ll_divider, true)
            helper.setText(R.id.tv_user_hint, "被辅导人:")
            helper.setText(R.id.tv_username, item.counseleeName)

            val drawable = helper.getView<TextView>(R.id.tv_user_hint)
            // The icon is placed at the start edge, sized to the drawable's own bounds.
            drawable.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_counselee, 0, 0, 0)

            // The newlines stack the characters vertically in the colour block.
            helper.setText(R.id.color_lump, "辅\n导")
            helper.setBackgroundColor(R.id.color_lump, ContextCompat.getColor(mContext, R.color.color_green))
            helper.setTextColor(R.id.tv_title, ContextCompat.getColor(mContext, R.color.color_green))
        } else {
            helper.setGone(R.id.ll_divider, true)
            helper.setText(R.id.tv_user_hint, "辅导人:")
            helper.setText(R.id.tv_username, item.mentorName)

            val drawable = helper.getView<TextView>(R.id.tv_user_hint)
            drawable.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_mentor, 0, 0, 0)

            helper.setText(R.id.color_lump, "接\n受\n辅\n导")
            helper.setBackgroundColor(R.id.color_lump, ContextCompat.getColor(mContext, R.color.color_amber))
            helper.setTextColor(R.id.tv_title, ContextCompat.getColor(mContext, R.color.color_amber))
        }
    }
}
