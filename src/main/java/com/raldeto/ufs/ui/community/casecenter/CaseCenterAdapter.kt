/*
 * Binds CaseDto items to list rows: cover image, a title with a top marker for pinned cases,
 * counters, author, a location line, time and the favourite icon.
 */
package com.raldeto.ufs.ui.community.casecenter

import android.content.Intent
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.lib.utils.Tools

class CaseCenterAdapter : BaseQuickAdapter<CaseDto, BaseViewHolder>(R.layout.item_case_center, ArrayList()) {
    override fun convert(helper: BaseViewHolder, item: CaseDto) {
        // The context menu offers the 下架 entry only when canPutAwayOrUnShelve is true, and the
        // case id is carried in the menu item's intent under CaseId for whoever handles the
        // selection.
        helper.itemView.setOnCreateContextMenuListener { menu, _, _ ->
            //长按 - 下架
            val intent = Intent()
                .putExtra("CaseId", item.id)
            if (item.canPutAwayOrUnShelve) {
                menu.add(0, R.id.menu_out, 0, "下架")
                    .apply {
                        this.intent = intent
                    }
            }
        }

        //图片
        helper.getView<ImageView>(R.id.iv_photo).apply {
            GlideApp.with(this)
                .load(item.coverImgUrl)
                .centerCrop()
                .placeholder(R.drawable.icon_img_placeholder)
                .into(this)
        }

        // 标题
        if (!item.caseName.isNullOrEmpty() && item.topStatus) {
            helper.setText(R.id.tv_title, Tools.topMethod(mContext, item.caseName, R.drawable.icon_top_amber))
        } else {
            helper.setText(R.id.tv_title, item.caseName)
        }
        //观看数
        helper.setText(R.id.tv_look, "${item.readNum}")
        //点赞数
        helper.setText(R.id.tv_good, "${item.likeNum}")
        //收藏数
        helper.setText(R.id.tv_collection, "${item.favoriteNum}")
        //评论数
        helper.setText(R.id.tv_comment, "${item.commentNum}")
        //作者
        helper.setText(R.id.tv_name, item.creatorName)
        //行政区/地区/子地区
        var str = ""
        // This joins the non-empty names with " | ". With division A, no region and sub-region C,
        // the result is "A | C". If all three are null, the result is an empty string.
        str += item.divisionName ?: ""
        if (str.isNotEmpty() && !item.regionName.isNullOrEmpty()) str += " | "
        str += item.regionName ?: ""
        if (str.isNotEmpty() && !item.subRegionName.isNullOrEmpty()) str += " | "
        str += item.subRegionName ?: ""
        helper.setText(R.id.tv_info, str)
        //时间
        helper.setText(R.id.tv_time, TimeUtils.formatDefault(item.createTime))

        //是否被收藏
        helper.setGone(R.id.iv_collection, item.userFavoriteStatus)
    }
}
