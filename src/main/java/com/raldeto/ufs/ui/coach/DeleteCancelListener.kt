/*
 * A shared no-op listener for the delete dialog's cancel button, since the alert dialog closes by
 * itself after any button click.
 */
package com.raldeto.ufs.ui.coach

import android.content.DialogInterface

object DeleteCancelListener : DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface?, i: Int) {}

}
