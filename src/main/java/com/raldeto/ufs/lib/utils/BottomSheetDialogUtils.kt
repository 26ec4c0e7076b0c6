/*
 * Builds and shows Material bottom-sheet dialogs from layout resources. One offers camera, album,
 * optional delete and cancel actions. The other offers two coaching choices whose labels depend on
 * an index. Each button calls the listener first and then dismisses the dialog, so the callback
 * runs while the dialog is still showing.
 */
package com.raldeto.ufs.lib.utils

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.raldeto.ufs.lib.R
import com.raldeto.ufs.lib.listener.OnSelectDialogCallBack
import com.raldeto.ufs.lib.listener.OnSelectPhotoCallBack
import com.raldeto.ufs.lib.listener.SelectPhotoStateEnum

/**
 * 默认拍照和选取相册弹框
 */
object BottomSheetDialogUtils {
    /**
     * This overload always hides the delete row.
     */
    fun show(context: Context, listener: OnSelectPhotoCallBack) {
        show(context, false, listener)
    }

    /**
     * @param hasDelete 是否显示删除 true 表示显示
     */
    fun show(context: Context, hasDelete: Boolean, listener: OnSelectPhotoCallBack) {
        val dialog = BottomSheetDialog(context)
        dialog.setContentView(R.layout.app_select_photo_bottom_sheet_dialog)
        // design_bottom_sheet is the Material container wrapping the content. Making it
        // transparent lets the inflated layout's own background show through.
        val bottomSheet = dialog.delegate.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        bottomSheet?.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        // findViewById returns null if the layout lacks that id, hence the safe calls. A missing
        // view simply gets no listener.
        val tvCancel = dialog.findViewById<TextView>(R.id.tv_cancel)
        val tvDelete = dialog.findViewById<TextView>(R.id.tv_delete)
        val tvAlbum = dialog.findViewById<TextView>(R.id.tv_album)
        val tvCamera = dialog.findViewById<TextView>(R.id.tv_camera)
        val line2 = dialog.findViewById<View>(R.id.line_2)
        // The line_2 divider is shown and hidden together with the delete row.
        if (hasDelete) {
            tvDelete?.visibility = View.VISIBLE
            line2?.visibility = View.VISIBLE
        } else {
            tvDelete?.visibility = View.GONE
            line2?.visibility = View.GONE
        }
        tvCamera?.setOnClickListener {
            listener.callBack(tvCamera, SelectPhotoStateEnum.CAMERA)
            // The isShowing check skips dismiss if the dialog is no longer showing after the
            // listener returns.
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        tvAlbum?.setOnClickListener {
            listener.callBack(tvAlbum, SelectPhotoStateEnum.ALBUM)
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        tvDelete?.setOnClickListener {
            listener.callBack(tvDelete, SelectPhotoStateEnum.DELETE)
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        tvCancel?.setOnClickListener {
            listener.callBack(tvCancel, SelectPhotoStateEnum.CANCEL)
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        // The dialog is shown only after every listener is wired.
        dialog.show()
    }


    /**
     *  辅导方式选择dialog
     * @param index 1 显示绩效对话辅导和意愿对话辅导，2 显示面谈辅导和个案研讨，其他值不显示弹框
     */
    fun showDialog(
        context: Context,
        index: Int?,
        listener: OnSelectDialogCallBack<String>
    ) {
        // This layout reuses the tv_camera and tv_album ids, now holding the two coaching options.
        val dialog = BottomSheetDialog(context)
        dialog.setContentView(R.layout.coach_bottom_sheet_dialog)
        val bottomSheet = dialog.delegate.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        bottomSheet?.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        val tvCancel = dialog.findViewById<TextView>(R.id.tv_cancel)
        val tvAlbum = dialog.findViewById<TextView>(R.id.tv_album)
        val tvCamera = dialog.findViewById<TextView>(R.id.tv_camera)
        // Example: index 2 labels the options 面谈辅导 and 个案研讨. A null index, or any value other than
        // 1 or 2, returns before show(), so no dialog appears and the listener is never called.
        if (index != null && index == 1) {
            tvCamera?.text = "绩效对话辅导"
            tvAlbum?.text = "意愿对话辅导"
        } else if (index != null && index == 2) {
            tvCamera?.text = "面谈辅导"
            tvAlbum?.text = "个案研讨"
        } else {
            return
        }

        tvCamera?.setOnClickListener {
            // The first option reports index 0 with its label, the second reports 1.
            listener.callBack(tvCamera, 0, tvCamera.text as String)
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        tvAlbum?.setOnClickListener {
            listener.callBack(tvAlbum, 1, tvAlbum.text as String)
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        tvCancel?.setOnClickListener {
            // Cancel reports index -1 and an empty string, so callers can tell it apart from a
            // choice.
            listener.callBack(tvCancel, -1, "")
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        dialog.show()
    }

}
