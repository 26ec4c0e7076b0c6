/*
 * Fills one list row for each MessageCommentDto: BaseQuickAdapter calls convert on every bind.
 * GlideApp loads the avatar and the optional picture, and EmojiFilter builds the two comment
 * texts. Views whose state depends on the item are set in both branches, because recycled holders
 * keep the previous item's state.
 */
package com.raldeto.ufs.ui.user.message

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.lib.widget.emoji.EmojiFilter
import com.raldeto.ufs.lib.widget.emoji.EmojiKeyboardUtils

class MessageCommentAdapter :
    BaseQuickAdapter<MessageCommentDto, BaseViewHolder>(R.layout.message_comment, ArrayList()) {
    /**
     * A fromCommentReplyType of 1 shows only the incoming text. Any other type also shows the
     * user's own earlier comment, with the prefix 我的评论：.
     */
    override fun convert(helper: BaseViewHolder, item: MessageCommentDto) {
        val ivPhoto = helper.getView<ImageView>(R.id.iv_photo)
        val tvUserName = helper.getView<TextView>(R.id.tv_user_name)
        val tvTime = helper.getView<TextView>(R.id.tv_time)
        val tvCommentMsg = helper.getView<TextView>(R.id.tv_comment_msg)
        val constraintLayout = helper.getView<ConstraintLayout>(R.id.cl_root)
        val tvCommentChild = helper.getView<TextView>(R.id.tv_comment_child)
        val ivCommentPic = helper.getView<ImageView>(R.id.iv_comment_pic)
        val tvCommentText = helper.getView<TextView>(R.id.iv_comment_text)

        GlideApp.with(mContext).load(item.face).centerCrop().into(ivPhoto)
        tvUserName.text = item.nickName

        // The indicator is written whether the item is read or unread, so a reused holder never
        // keeps the last row's indicator.
        if (!item.readFlag) {
            helper.setGone(R.id.view_indicator, true)

        } else {
            helper.setGone(R.id.view_indicator, false)
        }
        tvTime.text = TimeUtils.formatDefault(item.fromCommentReplyDate)

        if (item.fromCommentReplyType == 1) {
            tvCommentChild.visibility = View.GONE
        } else {
            tvCommentChild.visibility = View.VISIBLE
            // A null myCommentReplyContent becomes empty, so the row shows just the prefix and not
            // the word null.
            val s = "我的评论：${item.myCommentReplyContent ?: ""}"
            val spannableStringBuilder = SpannableStringBuilder(s) //将表情加入当前的字符串
            // The return value is not used; the builder passed in is what gets assigned to the
            // view below.
            EmojiFilter.spannableFilter(
                helper.itemView.context,
                spannableStringBuilder as Spannable,
                s,
                EmojiKeyboardUtils.getFontHeight(tvCommentChild),
                null
            )
            tvCommentChild.text = spannableStringBuilder
        }
        // Example: type 2 with content "hi" gives 回复我：hi, while type 1 with null content gives an
        // empty string.
        val content =
            "${if (item.fromCommentReplyType == 1) "" else "回复我："}${item.fromCommentReplyContent ?: ""}"
        val spannableStringBuilder = SpannableStringBuilder(content) //将表情加入当前的字符串
        EmojiFilter.spannableFilter(
            helper.itemView.context,
            spannableStringBuilder as Spannable,
            content,
            EmojiKeyboardUtils.getFontHeight(tvCommentChild),
            null
        )
        tvCommentMsg.text = spannableStringBuilder

        // A null or an empty imgUrl both hide the picture.
        if (item.imgUrl.isNullOrEmpty()) {
            ivCommentPic.visibility =View.GONE
        } else {
            ivCommentPic.visibility =View.VISIBLE
            GlideApp.with(mContext).load(item.imgUrl)
                    .centerCrop()
                    .into(ivCommentPic)

        }

        // A null modelName leaves this text view empty.
        tvCommentText.text = item.modelName
    }

}
