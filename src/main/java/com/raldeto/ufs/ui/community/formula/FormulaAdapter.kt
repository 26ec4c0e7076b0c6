/*
 * Binds each FormulaDto to an item_formula row: cover image, title with a green top marker for
 * pinned items, four counters, creator, a joined area line, creation time and the favourite icon.
 */
package com.raldeto.ufs.ui.community.formula

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.lib.utils.Tools

/**
 * 配方列表适配器
 */
class FormulaAdapter : BaseQuickAdapter<FormulaDto, BaseViewHolder>(R.layout.item_formula, arrayListOf()) {

    override fun convert(helper: BaseViewHolder, item: FormulaDto) {
        val ivPhoto = helper.getView<ImageView>(R.id.iv_photo)
        GlideApp.with(ivPhoto)
            .load(item.imgUrl)
            .centerCrop()
            .placeholder(R.drawable.icon_img_placeholder)
            .into(ivPhoto)

        // The marker is only added when topStatus is set and there is a title to attach it to;
        // otherwise the raw title, possibly null, is shown.
        if (!item.title.isNullOrEmpty() && item.topStatus) {
            helper.setText(R.id.tv_title, Tools.topMethod(mContext, item.title, R.drawable.icon_top_green))
        } else {
            helper.setText(R.id.tv_title, item.title)
        }

        helper.setText(R.id.tv_look, item.browseNum.toString())
        helper.setText(R.id.tv_like, item.likeNum.toString())
        helper.setText(R.id.tv_collection, item.favoriteNum.toString())
        helper.setText(R.id.tv_comment, item.commentNum.toString())
        helper.setText(R.id.tv_name, item.creatorName)

        var areaString = ""
        if (item.divisionName == null) {
            areaString = ""
        } else {
            areaString = item.divisionName!!
        }
        // Parts are joined with " | " only when text already precedes and the next part is
        // non-empty, so gaps leave no stray separators; for division "A", region null and
        // sub-region "C" the result is "A | C", and with only a region "B" it is "B".
        if (areaString.isNotEmpty()) {
            if (!item.regionName.isNullOrEmpty()) {
                areaString += " | "
            }
        }
        if (item.regionName == null) {
            areaString += ""
        } else {
            areaString += item.regionName
        }
        if (areaString.isNotEmpty()) {
            if (!item.subRegionName.isNullOrEmpty()) {
                areaString += " | "
            }
        }
        if (item.subRegionName == null) {
            areaString += ""
        } else {
            areaString += item.subRegionName
        }

        helper.setText(R.id.tv_belong, areaString)

        helper.setText(R.id.tv_time, TimeUtils.formatDefault(item.createTime))

        helper.setGone(R.id.iv_collection, item.userFavoriteStatus)
    }
}
