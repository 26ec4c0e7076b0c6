/*
 * Shows a one-button notice when an HTTP result succeeds and carries true, then calls the view
 * model's updateCourse once the notice is dismissed.
 */
package com.raldeto.ufs.ui.course.detail

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer

import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum

/**
 * 课程有变化
 */
internal class CourseChangeObserver<T>(private val activity: CourseDetailActivity) : Observer<HttpState<Boolean>> {

	override fun onChanged(t: HttpState<Boolean>) {
		if (t.state != HttpStateEnum.SUCCESS || t.t != true) return

		AlertDialog.Builder(activity).setMessage("课程内容发生变化，需要更新进度。")
				.setPositiveButton("确定", null)
				.setOnDismissListener {
					// Runs on any dismissal, including back press, not only on the OK button.
					activity.mViewModel.updateCourse()
				}
				.show()
	}
}
