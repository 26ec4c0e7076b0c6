package com.raldeto.ufs.base

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet that opens at the full height of its content instead of the default half-way peek.
 */
open class HeightBottomSheetDialogFragment : BottomSheetDialogFragment() {

    override fun onStart() {
        super.onStart()
        val sheet = dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return
        // The content's height is known only after layout.
        sheet.post {
            val behavior = BottomSheetBehavior.from(sheet)
            behavior.peekHeight = sheet.height
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
