/*
 * Shows certification items as item_certification rows, starting from an empty mutable list; each
 * row only loads the item's image, center-cropped, into iv_image through Glide.
 */
package com.raldeto.ufs.ui.user.certification

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R

class CertificationAdapter : BaseQuickAdapter<CertificationDto, BaseViewHolder>
(R.layout.item_certification, mutableListOf()) {

    override fun convert(helper: BaseViewHolder, item: CertificationDto) {
        val iv_image = helper.getView<ImageView>(R.id.iv_image)
        GlideApp.with(mContext)
            .load(item.image)
            .centerCrop()
            .into(iv_image)
    }
}
