/*
 * Opens a LeaveBottomSheetDialog and passes the count it returns to the view model's leaveOffline.
 */
package com.raldeto.ufs.ui.course.detail

import android.view.View

/**
 * 请求离开
 */
internal class LeaveClickListener(private val activity: CourseDetailActivity) : View.OnClickListener {

    override fun onClick(view: View) {

        LeaveBottomSheetDialog.newInstance().show(activity.supportFragmentManager) { count ->

            activity.mViewModel.leaveOffline(count)

        }
    }
}
