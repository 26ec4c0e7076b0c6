/*
 * One shared, stateless button handler that dismisses the dialog, ignoring null.
 */
package com.raldeto.ufs.ui.course.detail

import android.content.DialogInterface

internal object DismissDialogListener : DialogInterface.OnClickListener {


	override fun onClick(dialog: DialogInterface?, which: Int) {
		dialog?.dismiss()
	}


}
