/*
 * Handles a tap by working out the point cost of the course held in the activity's view model. It
 * then asks the user to confirm in a dialog whose confirm and cancel buttons hand off to the two
 * listeners.
 */
package com.raldeto.ufs.ui.course.detail

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.ui.course.CourseTypeEnum

class ConsumePointsClickListener(internal val activity: CourseDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Stays null when no detail or program is loaded, unless one of the checks below sets it
        // to zero.
        var usePoint = activity.mViewModel.courseDetailDto?.program?.bonusPoint
        // Compulsory and basic courses cost no points
        if (activity.mViewModel.courseDetailDto?.program?.isCompulsory == 1){
            usePoint = 0;
        }else{
            if (CourseTypeEnum.check(activity.mViewModel.courseDetailDto?.program?.type) == CourseTypeEnum.BASIC) {
                usePoint = 0
            }
        }
        val builder = AlertDialog.Builder(activity)
        // The OK listener receives this listener, so it can reach the activity through it.
        builder.setMessage("确定消耗$usePoint" + "积分学习该课程,当前积分" + UserApp.user?.userPoint)
            .setPositiveButton("确定", ConsumePointsOkListener(this))
            .setNegativeButton("取消", ConsumePointsCancelListener)
            .show()
    }
}
