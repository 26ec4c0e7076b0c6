/*
 * Passes a toggle view's selected state to the view model's collect; only a selected view must get
 * through a confirmation dialog first.
 */
package com.raldeto.ufs.ui.course.detail

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class CourseDataClickListener(private val activity: CourseDetailActivity) : View.OnClickListener {

	override fun onClick(view: View) {
		// 已收藏时先确认再取消
		if (view.isSelected) activity.also {
			AlertDialog.Builder(it)
					.setMessage("确定要取消收藏吗？")
					.setPositiveButton("确定") { dialog, which ->
						activity.mViewModel.collect(view.isSelected)
					}
					.setNegativeButton("取消") { dialog, which -> }
					.show()
		} else activity.mViewModel.collect(view.isSelected)

	}
}
