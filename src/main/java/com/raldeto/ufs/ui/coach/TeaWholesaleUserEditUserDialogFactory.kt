/*
 * Builds the free-text user name dialog, wiring cancel to simply dismiss and ok to save the typed
 * name. The ok listener takes this factory to reach the activity and its view model.
 */
package com.raldeto.ufs.ui.coach

import android.app.Dialog
import android.view.View
import com.raldeto.ufs.R

class TeaWholesaleUserEditUserDialogFactory(val activity: CreateAndEditActivity) : () -> Dialog {
    override fun invoke(): Dialog {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_coach_tea_wholesale_select_edit_user)
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener(
                EditUserCancelClickListener(dialog)
        )
        dialog.findViewById<View>(R.id.tv_ok).setOnClickListener(
                EditUserOkClickListener(this, dialog)
        )
        return dialog
    }

}
