/*
 * Binds banner notice items to rows that show the sort name, read count and image.
 */
package com.raldeto.ufs.ui.main

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R

class HomeNoticeAdapter(layoutResId: Int, data: List<BannerNoticeDto>?) : BaseQuickAdapter<BannerNoticeDto, BaseViewHolder>(layoutResId, data) {
    /**
     * Uses item_home_notice_bottom as the default row layout.
     */
    constructor(data: List<BannerNoticeDto>?) : this(R.layout.item_home_notice_bottom, data)

    /**
     * Every access is null-safe, so a null helper skips all binding.
     */
    override fun convert(helper: BaseViewHolder?, item: BannerNoticeDto?) {
        val tv_novice = helper?.getView<TextView>(R.id.tv_novice)
        val tv_novice_watch_count = helper?.getView<TextView>(R.id.tv_novice_watch_count)
        val ivPic = helper?.getView<ImageView>(R.id.iv_notice_pic)
        tv_novice?.text = item?.sortName
        tv_novice_watch_count?.text = item?.readNum.toString()+""
        // Glide is called only when the image view was found.
        ivPic?.let { GlideApp.with(mContext).load(item?.imgUrl).into(it) }
    }

}
