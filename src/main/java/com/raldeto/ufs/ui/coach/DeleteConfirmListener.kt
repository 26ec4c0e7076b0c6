/*
 * Runs when deletion is confirmed, reaching the view model through the click listener's activity
 * and asking it to delete the current plan.
 */
package com.raldeto.ufs.ui.coach

import android.content.DialogInterface

class DeleteConfirmListener(private val owner: DeleteClickListener) : DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface?, i: Int) {
        val viewModel = owner.activity.mViewModel
        viewModel.deletePlan()
    }

}
