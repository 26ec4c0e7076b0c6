/*
 * On click, opens the activity's style picker with the online and offline labels, passing a
 * handler that writes the chosen label back into the form.
 */
package com.raldeto.ufs.ui.coach

import android.view.View

class DisplayArrowClickListener(val activity: CreateAndEditActivity) : View.OnClickListener{
    override fun onClick(v: View?) {
        val styleItems= listOf("线上", "线下")
        activity.mStyleTypeDialogFragment.show("选择辅导形式", activity.supportFragmentManager, styleItems,
                DisplayArrowStyleSelected(this))
    }
}
