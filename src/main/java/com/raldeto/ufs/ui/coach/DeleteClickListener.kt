/*
 * On click, asks the user to confirm deleting the plan; the confirm button receives this listener
 * so its handler can reach the activity, and cancel does nothing.
 */
package com.raldeto.ufs.ui.coach

import android.view.View
import androidx.appcompat.app.AlertDialog

class DeleteClickListener(val activity: CreateAndEditActivity) : View.OnClickListener{
    override fun onClick(v: View?) {
        with(AlertDialog.Builder(activity)){
            setMessage("确认删除这个计划吗？")
            setPositiveButton("确认", DeleteConfirmListener(this@DeleteClickListener))
            setNegativeButton("取消", DeleteCancelListener)
            show()
        }
    }

}
