/*
 * Binds each reply row in a comment thread: avatar, author, date, and content with an optional
 * blue reply-to prefix and emoji rendering. Deleting from the row button or from the long-press
 * popup both go through a confirmation dialog that calls deleteReply. A touch listener stores the
 * last touch position, and the long-press uses it to place the popup that all rows share.
 */
package com.raldeto.ufs.ui.community.comment

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.lib.widget.emoji.EmojiFilter
import com.raldeto.ufs.lib.widget.emoji.EmojiKeyboardUtils

class ReplayAdapter(val deleteReply: (ReplyDto) -> Unit) :
  BaseQuickAdapter<ReplyDto, BaseViewHolder>(R.layout.item_community_replay, ArrayList()) {
  /**
   * These hold the raw screen coordinates of the latest touch on any row. All rows share them, and
   * a long-press reads them.
   */
  private var x: Int = 0
  private var y: Int = 0

  @SuppressLint("ClickableViewAccessibility")
  override fun convert(helper: BaseViewHolder, item: ReplyDto) {
    val portrait = helper.getView<ImageView>(R.id.iv_user_portrait)
    GlideApp.with(portrait)
      .load(item.replyerPhotoUrl)
      .placeholder(R.drawable.icon_user_placeholder)
      .circleCrop()
      .into(portrait)
    helper.setText(R.id.tv_creater_name, item.replyerName)
    helper.setText(R.id.tv_modify_time, TimeUtils.format(item.createTime, "MM-dd"))

    val tvContent = helper.getView(com.raldeto.ufs.lib.R.id.tv_content) as TextView
    val spannableStringBuilder = SpannableStringBuilder()
    // For example, replyToName "abc" follows a six-character prefix, so start is 6. Appending
    // "abc:" ends at 10, and characters 6 to 9 turn blue.
    if (item.replyToId > 0) {
      spannableStringBuilder.append("  回复  ")
      val start = spannableStringBuilder.length
      spannableStringBuilder.append(item.replyToName + ":")
      spannableStringBuilder.setSpan(ForegroundColorSpan(ContextCompat
        .getColor(mContext, R.color.blue)), start, spannableStringBuilder.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
      spannableStringBuilder.append("  ")
    }
    spannableStringBuilder.append(item.replyContent)

    // The filter runs over the finished builder in place, sized to the text view's font height, so
    // it must come after all appends.
    EmojiFilter.spannableFilter(mContext, spannableStringBuilder, spannableStringBuilder,
      EmojiKeyboardUtils.getFontHeight(tvContent), null)
    tvContent.text = spannableStringBuilder

    helper.itemView.setOnTouchListener { _, event ->
      x = event.rawX.toInt()
      y = event.rawY.toInt()
      // Returning false leaves the touch unconsumed, so the long-click listener still fires.
      false
    }

    // 删除逻辑
    val btnDelete = helper.getView<View>(R.id.btn_delete)

    if (item.canDelete) {
      btnDelete.visibility = View.VISIBLE
      btnDelete.setOnClickListener {
        showDeleteAlert(item)
      }
    } else {
      btnDelete.visibility = View.GONE
    }

    // 复制或删除
    helper.itemView.setOnLongClickListener {
      // The popup is created on the first long-press and then reused by every row.
      if (!::copyAndDeletePopwin.isInitialized) {
        copyAndDeletePopwin = CopyAndDeletePopwin(mContext)
      }
      // The delete action is passed only when canDelete is true; otherwise it is null.
      copyAndDeletePopwin.show(it, x, y, {
        (mContext.getSystemService(
          Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(
          "train",
          item.replyContent))
        Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show()
      }, if (item.canDelete) {
        {
          showDeleteAlert(item)
        }
      } else {
        null
      })
      true
    }
  }

  /**
   * Only confirming calls deleteReply; cancelling just closes the dialog.
   */
  private fun showDeleteAlert(item: ReplyDto) {
    AlertDialog.Builder(mContext)
      .setMessage("确认要删除回复吗？")
      .setPositiveButton("确认") { dialog, _ ->
        deleteReply(item)
        dialog.dismiss()
      }
      .setNegativeButton("取消") { dialog, _ ->
        dialog.dismiss()
      }
      .show()
  }

  private lateinit var copyAndDeletePopwin: CopyAndDeletePopwin
}
