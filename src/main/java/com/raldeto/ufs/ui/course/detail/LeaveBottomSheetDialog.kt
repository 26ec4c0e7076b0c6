/*
 * Shows a bottom sheet with four choices and a cancel button, and reports the chosen index, 0 to
 * 3, through a callback. A caller gets an instance from newInstance and then calls show with a
 * FragmentManager and the callback. show stores the callback after queuing the fragment
 * transaction, and the listeners set in onViewCreated read it only on a tap. A choice button
 * reports and dismisses only when a callback is set, while cancel always dismisses.
 */
package com.raldeto.ufs.ui.course.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.raldeto.ufs.R

class LeaveBottomSheetDialog : BottomSheetDialogFragment() {

    /**
     * Set only by show and not kept in the arguments, so a recreated fragment has null here and
     * its choice buttons do nothing.
     */
    private var mClickItem: ((type: Int) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_bottom_sheet_leave, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.btn_leave_type_0).setOnClickListener {
            mClickItem?.let {
                it(0)
                dismiss()
            }
        }
        requireView().findViewById<TextView>(R.id.btn_leave_type_1).setOnClickListener {
            mClickItem?.let {
                it(1)
                dismiss()
            }
        }
        requireView().findViewById<TextView>(R.id.btn_leave_type_2).setOnClickListener {
            mClickItem?.let {
                it(2)
                dismiss()
            }
        }
        requireView().findViewById<TextView>(R.id.btn_leave_type_3).setOnClickListener {
            mClickItem?.let {
                it(3)
                dismiss()
            }
        }
        requireView().findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
    }

    fun show(manager: FragmentManager, cickItem: ((type: Int) -> Unit)?) {
        super.show(manager, TAG)
        mClickItem = cickItem
    }

    companion object {
        fun newInstance() : LeaveBottomSheetDialog {
            val fragment = LeaveBottomSheetDialog()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        /**
         * Tag passed by show; simpleName is nullable, so this tag may be null.
         */
        val TAG = LeaveBottomSheetDialog::class.simpleName
    }

    override fun getTheme(): Int {
        return R.style.AppTheme_BottomSheetDialog_Transparent
    }

}
