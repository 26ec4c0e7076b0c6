/*
 * newInstance packs the rows, the title and the colour into the fragment arguments, and
 * onViewCreated reads them back to fill the inflated layout. Because everything comes from the
 * arguments, a fragment recreated from them shows the same content. Each KeyValueDto becomes one
 * inflated row in the items container, and the close button dismisses the sheet.
 */
package com.raldeto.ufs.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.raldeto.ufs.R

/**
 * Bottom sheet that lists key/value rows under a title; the title and the keys take the colour
 * given by the caller (the screen theme's colorPrimary).
 */
class IntroduceDialog : BottomSheetDialogFragment() {

    companion object {
        val TAG: String? = IntroduceDialog::class.simpleName

        /**
         * The list is stored as parcelables, which is why KeyValueDto is Parcelable.
         */
        fun newInstance(items: ArrayList<KeyValueDto>, title: String, colorPrimary: Int): IntroduceDialog {
            return IntroduceDialog().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList("Items", items)
                    putString("Title", title)
                    putInt("ColorPrimary", colorPrimary)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_introduce, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One colour read once and applied to both the title and every row's key.
        val color = requireArguments().getInt("ColorPrimary")
        val tvTitle = view.findViewById<TextView>(R.id.tv_introduce_dialog_title)
        tvTitle.text = requireArguments().getString("Title")
        tvTitle.setTextColor(color)
        view.findViewById<View>(R.id.btn_introduce_dialog_close).setOnClickListener { dismiss() }
        val content = view.findViewById<LinearLayout>(R.id.ll_introduce_dialog_items)
        // Clears any children the layout itself declares, so only the rows from the arguments
        // remain.
        content.removeAllViews()
        // A missing list adds no rows. A null value shows as empty text in that row.
        requireArguments().getParcelableArrayList<KeyValueDto>("Items")?.forEach {
            // Inflating against the container without attaching it gives the row the container's
            // layout params; addView attaches it afterwards.
            val row = layoutInflater.inflate(R.layout.item_introduce_dialog_row, content, false)
            row.findViewById<TextView>(R.id.tv_introduce_key).apply {
                text = it.key
                setTextColor(color)
            }
            row.findViewById<TextView>(R.id.tv_introduce_value).text = it.value
            content.addView(row)
        }
    }
}
