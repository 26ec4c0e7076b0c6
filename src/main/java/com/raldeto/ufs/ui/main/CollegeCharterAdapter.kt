/*
 * Binds each charter entry to a row: the type's description, the centre-cropped picture and the
 * name, with colour-block opacity that alternates by row.
 */
package com.raldeto.ufs.ui.main

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R
import com.raldeto.ufs.ui.course.ware.CoursewareTypeEnum

class CollegeCharterAdapter : BaseQuickAdapter<CollegeCharterDto, BaseViewHolder>(R.layout.activity_college_charter_item, ArrayList()) {
    override fun convert(helper: BaseViewHolder, item: CollegeCharterDto) {
        helper.setText(R.id.iv_list, CoursewareTypeEnum.check(item.type).desc)
        GlideApp.with(mContext).load(item.pic).centerCrop().into(helper.getView<ImageView>(R.id.iv_picture))
        // Alternate the colour blocks' opacity between even and odd rows
        if (helper.adapterPosition % 2 == 0) {
            helper.setAlpha(R.id.color_lump_1, 0.5f)
            helper.setAlpha(R.id.color_lump_2, 0.5f)
        } else {
            helper.setAlpha(R.id.color_lump_1, 1.0f)
            helper.setAlpha(R.id.color_lump_2, 1.0f)
        }
        helper.setText(R.id.iv_description, item.name)
    }
}
