/*
 * Renders score options as square cells, each showing the answer's score and marked selected when
 * checkFun reports its answerId as chosen. Every bind resizes the cell from the current itemCount,
 * so all cells share the same side for a given option count. checkFun must be assigned before
 * binding.
 */
package com.raldeto.ufs.ui.course.ware.survey

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.tools.DisplayUtil

class CouresewareSurveyRemarkAdapter :
    BaseQuickAdapter<SurveyQuestionOptionsDto, BaseViewHolder>(R.layout.item_coureseware_survey_remark_item, ArrayList()) {

    lateinit var checkFun: (id: Long) -> Boolean

    /**
     * These pixel sizes are computed lazily on first use because they need mContext.
     */
    private val dp60 by lazy { DisplayUtil.dip2px(mContext, 60f) }
    private val dp32 by lazy { DisplayUtil.dip2px(mContext, 32f) }
    /**
     * The full screen width is taken as the available row width, not the list's own width.
     */
    private val parentWidth by lazy { DisplayUtil.getScreenWidthPx(mContext) }

    override fun convert(helper: BaseViewHolder, item: SurveyQuestionOptionsDto) {

        helper.setText(R.id.tv_score, item.answerObj.score.toString())

        val itemView = helper.itemView
        val lp = itemView.layoutParams

        /**
         * 选项按dp60排不下时, 宽高 = (屏幕宽度-dp32)/选项数量
         * 否则宽高固定为dp60
         */
        if (itemCount * dp60 + dp32 > parentWidth) {
            // Example at density 3 on a 1080px screen with 7 options: 7*180+96=1356 > 1080, so
            // each side is (1080-96)/7 = 140px.
            val lpWidth = (parentWidth - dp32) / itemCount
            lp.width = lpWidth
            lp.height = lpWidth
        } else {
            lp.width = dp60
            lp.height = dp60
        }
        itemView.layoutParams = lp
        // Selection is applied to the whole cell view, by answerId.
        itemView.isSelected = checkFun(item.answerObj.answerId)
    }
}
