/*
 * Opens the user list screen for the selected template type and the view model's date, then closes
 * the chooser.
 */
package com.raldeto.ufs.ui.coach

import android.app.Dialog
import android.view.View

class SelectUserClickListener(private val owner : SelectTypeDialogFactory, private val dialog: Dialog) : View.OnClickListener{
    override fun onClick(view: View?) {
        // A template type must be chosen before this option is used; if none is, the non-null
        // assertion throws.
        val selectedTemplateType = owner.activity.mViewModel.selectedTemplateType!!
        val typeId = selectedTemplateType.id
        CoachSelectUserActivity.start(owner.activity, typeId, owner.activity.mViewModel.date)
        dialog.dismiss()
    }
}
