/*
 * Builds the dialog where the user chooses how to pick a person. One option opens the free-text
 * name dialog and the other opens the user list screen. Each listener gets this factory to reach
 * the activity, plus the dialog it must dismiss.
 */
package com.raldeto.ufs.ui.coach

import android.app.Dialog
import android.view.View
import com.raldeto.ufs.R

class SelectTypeDialogFactory(val activity : CreateAndEditActivity) : () -> Dialog{
    override fun invoke(): Dialog {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_coach_tea_wholesale_select_user_type)
        dialog.findViewById<View>(R.id.tv_edit_user).setOnClickListener(
                EditUserClickListener(this, dialog)
        )
        dialog.findViewById<View>(R.id.tv_select_user).setOnClickListener(
                SelectUserClickListener(this, dialog)
        )
        return dialog
    }
}
