/*
 * Binds each ActivitiesDto to one list row. The row gets a long-press menu carrying the activity
 * id, a state badge whose colour and constraints depend on the status, a cover image, a title with
 * an optional top marker, the audience, counters and a date range. The two ConstraintSets are
 * cloned lazily from the normal and ended-row layouts and reapplied on every bind. Rows are
 * recycled, so a row last shown as ended must get its normal constraints back.
 */
package com.raldeto.ufs.ui.community.activities

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.lib.utils.Tools

class ActivitiesAdapter : BaseQuickAdapter<ActivitiesDto, BaseViewHolder>(R.layout.item_activities,
    ArrayList()) {

    /**
     * Constraints of the default row layout, applied to ongoing rows and to rows with any other
     * status that is not ended.
     */
    private val constraintSet: ConstraintSet by lazy {
        ConstraintSet().apply {
            clone(mContext, R.layout.item_activities)
        }
    }

    /**
     * Constraints from item_activities_1, used only for ended rows.
     */
    private val constraintSet1: ConstraintSet by lazy {
        ConstraintSet().apply {
            clone(mContext, R.layout.item_activities_1)
        }
    }

    override fun convert(helper: BaseViewHolder, item: ActivitiesDto) {

        // The menu item is added only when the item allows un-shelving. Its intent carries the id
        // under "ActivitiesId", so whoever handles R.id.menu_out can tell which row was chosen.
        helper.itemView.setOnCreateContextMenuListener { menu, _, _ ->
            val intent = Intent().putExtra("ActivitiesId", item.id)
            if (item.canPutAwayOrUnShelve) {
                menu.add(0, R.id.menu_out, 0, "下架")
                menu.findItem(R.id.menu_out).intent = intent
            }
        }

        val tv_state = helper.getView<TextView>(R.id.tv_state)
        val bg_state = helper.getView<View>(R.id.bg_state)
        val ase = ActivitiesStateEnum.check(item.status)
        tv_state.text = ase.desc
        // Ended rows get the alternative constraints and a translucent badge, ongoing rows get
        // orange, and every other status gets gray.
        when (ase) {
            ActivitiesStateEnum.END -> {
                constraintSet1.applyTo(helper.itemView as ConstraintLayout)
                bg_state.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent50))
            }
            ActivitiesStateEnum.ING -> {
                constraintSet.applyTo(helper.itemView as ConstraintLayout)
                bg_state.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_orange))
            }
            else -> {
                constraintSet.applyTo(helper.itemView as ConstraintLayout)
                bg_state.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray))
            }
        }

        // Whether the H5 icon shows follows whether the item type equals "h5".
        helper.setGone(R.id.iv_h5, "h5" == item.type)

        val iv_photo = helper.getView<ImageView>(R.id.iv_photo)
        GlideApp.with(iv_photo)
            .load(item.coverImgUrl)
            .centerCrop()
            .placeholder(R.drawable.icon_img_placeholder)
            .into(iv_photo)
        // The top marker is drawn only for a non-empty name that is flagged as top. Otherwise the
        // plain name, possibly null, is set.
        if (!item.activityName.isNullOrEmpty() && item.topStatus) {
            helper.setText(R.id.tv_title, Tools.topMethod(mContext, item.activityName,
                R.drawable.icon_top_orange))
        } else {
            helper.setText(R.id.tv_title, item.activityName)
        }
        // A null target user falls back to the same open-to-all label that getIntroduce uses.
        helper.setText(R.id.tv_users, item.targetUser ?: "全员开放")
        helper.setText(R.id.tv_look, item.readNum.toString())

        helper.setText(R.id.tv_thumb, item.likeNum.toString())
        helper.setText(R.id.tv_collection, item.favoriteNum.toString())
        helper.setText(R.id.tv_comment, item.commentNum.toString())
        // Both dates are shown day-only through TimeUtils with the yyyy-MM-dd pattern.
        helper.setText(R.id.tv_start_time, "开始：%s".format(TimeUtils.format(item.beginTime, "yyyy-MM-dd")))
        helper.setText(R.id.tv_end_time, "结束：%s".format(TimeUtils.format(item.endTime, "yyyy-MM-dd")))
        // Whether the collection icon shows follows the user's favourite status.
        helper.setGone(R.id.iv_collection, item.userFavoriteStatus)
    }
}
