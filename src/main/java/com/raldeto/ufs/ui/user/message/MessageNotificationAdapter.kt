/*
 * Binds notification items to rows. Each row's divider and background colours alternate by
 * position, and the title text comes from the item's type. The creation time is formatted and the
 * unread marker is toggled from the read flag.
 */
package com.raldeto.ufs.ui.user.message

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.utils.TimeUtils

class MessageNotificationAdapter(
    layoutResId: Int,
    data: MutableList<MessageNotificationDto>?
) : BaseQuickAdapter<MessageNotificationDto, BaseViewHolder>(layoutResId, data) {

    /**
     * Convenience constructor that fixes the row layout to message_notification.
     */
    constructor(data: MutableList<MessageNotificationDto>?) : this(
        R.layout.message_notification,
        data
    )

    override fun convert(helper: BaseViewHolder, item: MessageNotificationDto?) {
        val viewDivision = helper.getView<View>(R.id.view_line)
        val rootLayout = helper.getView<ConstraintLayout>(R.id.root_layout)
        // Positions 0, 2 and 4 take the first colour pair and 1, 3 and 5 the second, so
        // neighbouring rows differ. A position of -1 gives -1 % 2 == -1 and falls to the second
        // pair.
        if (helper.adapterPosition % 2 == 0) {
            viewDivision.setBackgroundResource(R.color.color_FFFF9C66)
            rootLayout.setBackgroundResource(R.color.white)
        } else {
            viewDivision.setBackgroundResource(R.color.color_FFFF7733)
            rootLayout.setBackgroundResource(R.color.color_FFFAFAFA)
        }
        // "remind", "system" and "update" share one title and "program" gets another. Any other
        // type, or a null item, sets no title, so a recycled row keeps its previous text.
        when (item?.type) {
            "remind" -> {
                helper.setText(R.id.tv_message_title, "系统通知")
            }

            "system" -> {
                helper.setText(R.id.tv_message_title, "系统通知")
            }

            "update" -> {
                helper.setText(R.id.tv_message_title, "系统通知")
            }

            "program" -> {
                helper.setText(R.id.tv_message_title, "课程通知")
            }
        }

      // A null item or createdAt leaves string null, and the time view is set to that null.
      val string =  item?.createdAt?.let { TimeUtils.format(it, "yyyy-MM-dd HH:mm") }
        helper.setText(R.id.tv_message_time, string)
        helper.setText(R.id.tv_reason, item?.content)

        // The !! needs both the item and readed to be non-null. setGone's flag means shown, so
        // read items hide the unread marker and unread ones show it.
        if (item?.readed!!) {
            helper.setGone(R.id.tv_un_read, false)

        } else {
            helper.setGone(R.id.tv_un_read, true)

        }
    }

}
