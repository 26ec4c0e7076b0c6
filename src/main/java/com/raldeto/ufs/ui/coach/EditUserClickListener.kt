/*
 * Moves from the user-source chooser to the free-text name dialog by showing the activity's edit
 * dialog, then dismissing the chooser.
 */
package com.raldeto.ufs.ui.coach

import android.app.Dialog
import android.view.View

class EditUserClickListener(private val owner : SelectTypeDialogFactory, private val dialog: Dialog) : View.OnClickListener{
    override fun onClick(view: View?) {
        owner.activity.mTeaWholesaleUserEditUserDialog.show()
        dialog.dismiss()
    }

}
