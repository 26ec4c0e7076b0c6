/*
 * Binds each question as a numbered answer-sheet cell whose background level and text color show
 * whether it has selections and whether the caller's checkPosition marks its position as current.
 */
package com.raldeto.ufs.ui.course.ware.exam

import android.graphics.drawable.LevelListDrawable
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R

class AssCommitAdapter(val checkPosition: (Int) -> (Boolean)) : BaseQuickAdapter<AssQuestionDto, BaseViewHolder>(R.layout.item_ass_commit, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: AssQuestionDto) {
        // Background level: 0 unanswered, 1 unanswered and current, 2 answered, 3 answered and current
        var state = 0
        var textColor = R.color.color_text_white
        // Only cells that are unanswered and not current get color_text_there; every other cell
        // stays white. Example: an answered question at position 4 that is not current gets level
        // 2 and the label 5.
        when {
            item.checkedSet.isNullOrEmpty() && !checkPosition(helper.adapterPosition) -> {
                state = 0
                textColor = R.color.color_text_there
            }
            item.checkedSet.isNullOrEmpty() && checkPosition(helper.adapterPosition) -> state = 1
            !item.checkedSet.isNullOrEmpty() && !checkPosition(helper.adapterPosition) -> state = 2
            !item.checkedSet.isNullOrEmpty() && checkPosition(helper.adapterPosition) -> state = 3
        }
        val tvNum = helper.getView<TextView>(R.id.tv_position)
        // The cast throws unless the layout gives tv_position a LevelListDrawable background.
        val background = tvNum.background as LevelListDrawable
        background.level = state
        helper.setText(R.id.tv_position, (helper.adapterPosition + 1).toString())
        helper.setTextColor(R.id.tv_position, ContextCompat.getColor(mContext, textColor))
    }
}
