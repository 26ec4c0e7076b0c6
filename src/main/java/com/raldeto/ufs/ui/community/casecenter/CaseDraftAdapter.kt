/*
 * Binds each CaseDto to an item_case_draft row: loads its cover through Glide, sets its name, and
 * registers five buttons for child clicks, which the adapter's listener handles.
 */
package com.raldeto.ufs.ui.community.casecenter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R

/**
 * 草稿箱
 */
class CaseDraftAdapter : BaseQuickAdapter<CaseDto, BaseViewHolder>(R.layout.item_case_draft, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: CaseDto) {
        val img = helper.getView<ImageView>(R.id.img_cover)
        GlideApp.with(img)
            .load(item.coverImgUrl)
            .placeholder(R.drawable.icon_img_placeholder)
            .into(img)

        helper.setText(R.id.tv_name, item.caseName)
        // Registering these lets one item-child click listener tell the buttons apart by view id.
        helper.addOnClickListener(R.id.btn_edit_content)
        helper.addOnClickListener(R.id.btn_edit_attr)
        helper.addOnClickListener(R.id.btn_release)
        helper.addOnClickListener(R.id.btn_edit_preview)
        helper.addOnClickListener(R.id.btn_delete)
    }
}
