/*
 * On tap, asks for confirmation with the program's bonusPoint as the cost and extraPoint as the
 * refund on completion, and calls joinOffline only on confirm.
 */
package com.raldeto.ufs.ui.course.detail

import android.view.View

import androidx.appcompat.app.AlertDialog

/**
 * 确认参加
 */
internal class JoinConfirmClickListener(private val activity: CourseDetailActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // A null detail or program puts "null" into the text instead of a number.
        AlertDialog.Builder(activity)
                .setMessage("确认除参加该课程将消耗" + activity.mViewModel.courseDetailDto?.program?.bonusPoint + "积分,\u00a0并在完成课程时返还" + activity.mViewModel.courseDetailDto?.program?.extraPoint + "积分,\u00a0是否确认参加?")
                .setPositiveButton("确认参加") { dialog, which ->
                    activity.mViewModel.joinOffline()
                }.show()

    }
}
