/*
 * A dialog button handler that calls the view model's startLeaning, then dismisses the dialog if
 * given.
 */
package com.raldeto.ufs.ui.course.detail

import android.content.DialogInterface

internal class StartLearningListener(private val activity: CourseDetailActivity) : DialogInterface.OnClickListener {

	override fun onClick(dialog: DialogInterface?, which: Int) {
		activity.mViewModel.startLeaning()
		dialog?.dismiss()
	}


}
