/*
 * Binds each pass-rate course record into its own detail row: program name, a category line,
 * optional start and end dates and a status label.
 */
package com.raldeto.ufs.ui.user.rank

import androidx.annotation.LayoutRes

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.ui.course.StudyStatusEnum

class MyPassRateAdapter(
    @LayoutRes layoutResId: Int,
    data: List<PassRateDto>?
) : BaseQuickAdapter<PassRateDto, BaseViewHolder>(layoutResId, data) {

    constructor(data: List<PassRateDto>?) : this(R.layout.user_pass_rate_detail_item, data)

    override fun convert(helper: BaseViewHolder?, item: PassRateDto?) {

        helper?.setText(R.id.tv_item_title_name, item?.programName)
        // Null or empty category names become empty text, so a third name "A" with no fourth name
        // gives "A | ", and the separator always shows.
        helper?.setText(R.id.tv_item_type, "${
            if (item?.thirdCategoryName.isNullOrEmpty()){
                ""
            } else {
                item?.thirdCategoryName
            }
        } | ${
            if (item?.fourthCategoryName.isNullOrEmpty()){
                ""
            } else {
                item?.fourthCategoryName
            }
        }" )
        // When a date is null, the let yields null and setText receives null instead of a dated
        // label.
        helper?.setText(R.id.tv_start_time, item?.opneTime?.let { "开始：${TimeUtils.format(it, "yyyy-MM-dd")}" })
        helper?.setText(R.id.tv_end_time, item?.finishAt?.let { "结束：${TimeUtils.format(it, "yyyy-MM-dd")}" })
        // The status text is the desc of whatever StudyStatusEnum.check returns for the raw
        // status, including a null status.
        helper?.setText(R.id.tv_state, StudyStatusEnum.check(item?.status).desc)

    }

}
