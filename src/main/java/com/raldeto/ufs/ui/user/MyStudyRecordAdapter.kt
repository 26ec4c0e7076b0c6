/*
 * Binds each MyStudyRecordDto to one list row. convert fills in the program name, a label joining
 * the third and fourth category names, and the start and end dates, which TimeUtils.format renders
 * with the pattern yyyy-MM-dd. The one-argument constructor supplies the default row layout.
 */
package com.raldeto.ufs.ui.user

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.utils.TimeUtils

class MyStudyRecordAdapter(layoutResId: Int, data: MutableList<MyStudyRecordDto>?)
    : BaseQuickAdapter<MyStudyRecordDto, BaseViewHolder>(layoutResId, data) {

    constructor(data: MutableList<MyStudyRecordDto>?) : this(R.layout.activity_my_study_record_item, data)

    override fun convert(helper: BaseViewHolder?, item: MyStudyRecordDto?) {
        val tvName = helper?.getView<TextView>(R.id.tv_record_item_name)
        val tvCategory = helper?.getView<TextView>(R.id.tv_record_item_category_name)
        val tvStudyStartTime = helper?.getView<TextView>(R.id.tv_start_time)
        val tvStudyEndTime = helper?.getView<TextView>(R.id.tv_end_time)

        tvName?.text = item?.programName

        // Empty category names are shown as a single space
        tvCategory?.text = item?.thirdCategoryName.let {
            // For example, a null third name and a fourth name of Java give "  | Java".
            if (it.isNullOrEmpty()) " " else item?.thirdCategoryName
        } + " | " + item?.fourthCategoryName.let {
            if (it.isNullOrEmpty()) " " else item?.fourthCategoryName
        }


        // A null item leaves only the label prefix, so a reused row shows no stale date.
        if (null != item) {
            tvStudyStartTime?.text = "开始：" + TimeUtils.format(item.opneTime, "yyyy-MM-dd")
        } else {
            tvStudyStartTime?.text ="开始："
        }

        if (item != null) {
            // finishAt uses the same pattern, and its default of 0 is passed to the formatter
            // unchanged.
            tvStudyEndTime?.text = "结束：" + TimeUtils.format(item.finishAt, "yyyy-MM-dd")
        } else {
            tvStudyEndTime?.text = "结束："
        }

    }
}
