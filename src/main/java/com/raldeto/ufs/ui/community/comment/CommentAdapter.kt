/*
 * Binds comment rows for a community list: avatar, name, a location line joined by "|",
 * emoji-rendered content, reply count, time, like/unlike counts and a like tint per community
 * type. Content longer than two lines is folded behind a toggle. The line count is measured once
 * in a pre-draw pass and cached on the item together with the fold state, so a recycled row is
 * restored without measuring again. Images appear only while the text is fully shown. A long press
 * opens a copy/delete popup at the last touch position, which the touch listener stores in shared
 * fields, and delete is handed to the deleteComment callback.
 */
package com.raldeto.ufs.ui.community.comment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.ImagePreviewActivity
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.lib.widget.emoji.EmojiFilter
import com.raldeto.ufs.lib.widget.emoji.EmojiKeyboardUtils
import com.raldeto.ufs.ui.community.CommunityTypeEnum

/**
 * Only QUESTION_ANSWER gets the question layout; every other community type shares the common
 * comment layout.
 */
class CommentAdapter(
        private val communityTypeEnum: CommunityTypeEnum,
        val deleteComment: (View, CommentDto) -> Unit
) : BaseQuickAdapter<CommentDto, BaseViewHolder>(
        if (communityTypeEnum == CommunityTypeEnum.QUESTION_ANSWER)
            R.layout.item_community_question_comment
        else
            R.layout.item_community_comment,
        ArrayList()
) {

    // Last touch position, used to place the copy/delete popup
    private var x: Int = 0
    /**
     * These are shared by all rows, so they hold the raw screen coordinates of the latest touch on
     * any row.
     */
    private var y: Int = 0

    /**
     * Created on the first long press and then reused for every row.
     */
    private lateinit var copyAndDeletePopwin: CopyAndDeletePopwin

    override fun convert(helper: BaseViewHolder, item: CommentDto) {
        val context = helper.itemView.context
        val ivUserPortrait = helper.getView<ImageView>(R.id.iv_user_portrait)
        GlideApp.with(ivUserPortrait)
                .load(item.photoUrl)
                .circleCrop()
                .placeholder(R.drawable.icon_user_placeholder)
                .into(ivUserPortrait)
        helper.setText(R.id.tv_user_name, item.commentatorName)
        // Non-null parts are joined with a separator only when text already precedes them, e.g.
        // division "A", region null, sub-region "C" gives "A|C".
        var describe = ""
        item.divisionName?.let {
            describe += it
        }
        item.regionName?.let {
            if (describe.isNotEmpty()) describe += "|"
            describe += it
        }
        item.subRegionName?.let {
            if (describe.isNotEmpty()) describe += "|"
            describe += it
        }
        helper.setText(R.id.tv_user_describe, describe)
        val tvContent = helper.getView<TextView>(com.raldeto.ufs.lib.R.id.tv_content)
        // Reset before measuring, so the pre-draw pass counts the full lines of the new text
        // rather than a fold left over from a recycled row.
        tvContent.maxLines = Integer.MAX_VALUE

        val stringBuilder = SpannableStringBuilder(item.commentContent)
        EmojiFilter.spannableFilter(helper.itemView.context, stringBuilder, item.commentContent, EmojiKeyboardUtils.getFontHeight(tvContent), null)

        val tvShowAll = helper.getView<TextView>(R.id.tv_show_all)
        // A pending pre-draw listener from this row's previous bind must not measure this text.
        (tvContent.getTag(com.raldeto.ufs.lib.R.id.tv_content) as? ViewTreeObserver.OnPreDrawListener)?.let {
            tvContent.viewTreeObserver.removeOnPreDrawListener(it)
        }

        // A lineCount of -1 means this item has not been measured yet; the count only exists once
        // layout has run, hence the pre-draw listener.
        if (item.lineCount == -1) {
            tvContent.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                init {
                    tvContent.setTag(com.raldeto.ufs.lib.R.id.tv_content, this)
                }

                override fun onPreDraw(): Boolean {
                    // The listener removes itself on its first pass, which stores the count.
                    tvContent.viewTreeObserver.removeOnPreDrawListener(this)
                    tvContent.setTag(com.raldeto.ufs.lib.R.id.tv_content, null)
                    // Checked again because the item may have been measured after this listener
                    // was registered.
                    if (item.lineCount == -1) {
                        item.lineCount = tvContent.lineCount
                        // At most two lines needs no toggle, so the images are shown right away.
                        if (item.lineCount <= 2) {
                            helper.setGone(R.id.tv_show_all, false)
                            processImage(item, helper)
                        } else {
                            helper.setGone(R.id.tv_show_all, true)
                            tvContent.maxLines = 2
                            tvShowAll.setText(R.string.show_all)
                            helper.setGone(R.id.group_img, false)
                        }
                    }
                    // Returning true lets the pending frame draw with the new maxLines.
                    return true
                }
            })
        } else if (item.lineCount <= 2) {
            helper.setGone(R.id.tv_show_all, false)
            tvShowAll.setText(R.string.pack_up)
            processImage(item, helper)
        } else {
            helper.setGone(R.id.tv_show_all, true)
            if (item.isUnfold) {
                tvContent.maxLines = Integer.MAX_VALUE
                tvShowAll.setText(R.string.pack_up)
                processImage(item, helper)
            } else {
                tvContent.maxLines = 2
                tvShowAll.setText(R.string.show_all)
                helper.setGone(R.id.group_img, false)
            }
        }

        // The text is set after the listener is registered, so the pre-draw pass measures this
        // text.
        helper.setText(com.raldeto.ufs.lib.R.id.tv_content, stringBuilder)

        tvShowAll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A maxLines of 2 marks the folded state, so each click flips between folded and
                // unfolded and records the choice on the item for later binds.
                if (tvContent.maxLines == 2) {
                    item.isUnfold = true
                    tvContent.maxLines = Integer.MAX_VALUE
                    tvShowAll.setText(R.string.pack_up)
                    processImage(item, helper)
                } else {
                    item.isUnfold = false
                    tvContent.maxLines = 2
                    tvShowAll.setText(R.string.show_all)
                    helper.setGone(R.id.group_img, false)
                }
            }
        })

        // With no replies the link is hidden; otherwise the reply count is formatted into the
        // x_reply string.
        if (item.replyNum == 0) {
            helper.setGone(R.id.tv_all_reply, false)
        } else {
            helper.setGone(R.id.tv_all_reply, true)
            helper.setText(R.id.tv_all_reply, context.getString(R.string.x_reply).format(item.replyNum))
        }
        helper.setText(R.id.tv_time, TimeUtils.formatDefault(item.createTime))

        val tvLike = helper.getView<TextView>(R.id.tv_like)
        val tvUnlike = helper.getView<TextView>(R.id.tv_unlike)
        helper.setText(R.id.tv_like, item.commentLike.toString())
        // tvUnlike is treated as optional throughout, and its count is set only when the view
        // exists.
        tvUnlike?.let {
            helper.setText(R.id.tv_unlike, item.commentHate.toString())
        }

        // Only the tint changes per type, and only QUESTION_ANSWER also sets an unlike icon.
        when (communityTypeEnum) {
            CommunityTypeEnum.OFFLINE_COURSE -> {
                tvLike.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.selector_icon_like_amber_small,
                        0,
                        0,
                        0
                )
            }
            CommunityTypeEnum.E_COURSE -> {
                tvLike.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.selector_icon_like_orange_small,
                        0,
                        0,
                        0
                )
            }
            CommunityTypeEnum.FORMULA -> {
                tvLike.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.selector_icon_like_green_small,
                        0,
                        0,
                        0
                )
            }
            CommunityTypeEnum.CASE -> {
                tvLike.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.selector_icon_like_amber_small,
                        0,
                        0,
                        0
                )
            }
            CommunityTypeEnum.ACTIVITIES -> {
                tvLike.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.selector_icon_like_orange_small,
                        0,
                        0,
                        0
                )
            }
            CommunityTypeEnum.QUESTION_ANSWER -> {
                tvLike.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.selector_icon_like_blue_small,
                        0,
                        0,
                        0
                )
                tvUnlike?.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.selector_icon_unlike_blue_small,
                        0,
                        0,
                        0
                )
            }
        }

        // The selected state drives the selector drawables set above.
        tvLike.isSelected = item.userLikeStatus
        tvUnlike?.isSelected = item.userHateStatus
        helper.setGone(R.id.tv_delete, item.canDelete)
        helper.addOnClickListener(R.id.tv_all_reply)
        helper.addOnClickListener(R.id.tv_delete)
        helper.addOnClickListener(R.id.tv_like)
        helper.addOnClickListener(R.id.tv_unlike)

        // Returning false leaves the event unconsumed, so the long click still fires after the
        // position is recorded.
        helper.itemView.setOnTouchListener { _, event ->
            x = event.rawX.toInt()
            y = event.rawY.toInt()
            false
        }

        helper.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                if (!::copyAndDeletePopwin.isInitialized) {
                    copyAndDeletePopwin = CopyAndDeletePopwin(mContext)
                }
                // Copy is always offered, while the delete action is passed only when the item can
                // be deleted and is null otherwise.
                copyAndDeletePopwin.show(v, x, y,
                        {
                            val cmb = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            cmb.primaryClip = ClipData.newPlainText("train", item.commentContent)
                            Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show()
                        }, if (item.canDelete) {
                    {
                        deleteComment.invoke(v, item)
                    }
                } else {
                    null
                })

                // Consuming the long press keeps it from also being handled as a normal click.
                return true
            }
        })

        // These views are re-enabled on every bind, so a recycled row never keeps a disabled state
        // from its earlier use.
        val tvDelete = helper.getView<View>(R.id.tv_delete)
        tvDelete.isEnabled = true
        tvLike.isEnabled = true
        tvUnlike?.isEnabled = true
    }

    /**
     * imgUrl holds comma-separated URLs, e.g. "a,b,c" gives a count label of 3, loads "a" as the
     * thumbnail and opens a preview of all three on click.
     */
    private fun processImage(item: CommentDto, helper: BaseViewHolder) {
        if (item.imgUrl == null || item.imgUrl!!.isEmpty()) {
            helper.setGone(R.id.group_img, false)
        } else {
            helper.setGone(R.id.group_img, true)
            val urls = item.imgUrl!!.split(",")
            helper.setText(R.id.tv_img_num, "${String.format("%d张", urls.size)}")
            val ivImg = helper.getView<ImageView>(R.id.iv_img)
            GlideApp.with(ivImg)
                    .load(urls[0])
                    .centerCrop()
                    .placeholder(R.drawable.icon_img_placeholder)
                    .into(ivImg)
            ivImg.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    ImagePreviewActivity.start(ivImg.context, ArrayList(urls))
                }
            })
        }
    }

}
