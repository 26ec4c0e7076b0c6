/*
 * Closes the given dialog without changing anything; it serves as the edit-user dialog's cancel
 * button.
 */
package com.raldeto.ufs.ui.coach

import android.app.Dialog
import android.view.View

class EditUserCancelClickListener(private val dialog : Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
