/*
 * Binds each self-study time record into the shared score-detail row: minutes studied as a plus
 * value, the start date, and a label built from the module type and name.
 */
package com.raldeto.ufs.ui.user.rank

import android.widget.TextView

import androidx.annotation.LayoutRes

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.utils.TimeUtils

class MyStudyLengthListAdapter(
    @LayoutRes layoutResId: Int,
    data: List<MyStudyListDto>?
) : BaseQuickAdapter<MyStudyListDto, BaseViewHolder>(layoutResId, data) {

    constructor(data: List<MyStudyListDto>?) : this(R.layout.activity_my_score_detail_item, data)

    override fun convert(helper: BaseViewHolder?, item: MyStudyListDto?) {
        val tvScoreName = helper?.getView<TextView>(R.id.tv_item_score)
        val tvTime = helper?.getView<TextView>(R.id.tv_item_time)
        val tvDetail = helper?.getView<TextView>(R.id.tv_item_detail)

        var type = ""
        // Types 1 through 7 each map to a fixed label. Any other type, or a null one, leaves the
        // label empty.
        when (item?.moduleType) {
            1L ->{
                type = "学习配方"
            }
            2L ->{
                type = "阅读案例"
            }
            3L ->{
                type = "浏览活动"
            }
            4L ->{
                type = "查看问题"
            }
            5L ->{
                type = "学习课件"
            }
            6L ->{
                type = "课程考试"
            }
            7L ->{
                type = "问卷调查"
            }
        }
        // Seconds become whole minutes, rounded down, so 150 seconds shows "+2".
        tvScoreName?.text = "+${item?.totalSecond?.div(60)?.toInt()}"
        tvTime?.text = item?.startTime?.let { TimeUtils.format(it, "yyyy-MM-dd") }
        // The text is the label followed by the name in brackets, with a single space when the
        // name is missing, so type 3 with no name gives "浏览活动[ ]".
        tvDetail?.text = "$type[${if (item?.moduleName.isNullOrEmpty()){
            " "
        }else{
            item?.moduleName
        }}]"
    }

}
