/*
 * View holder for a free-text survey question. A single text watcher, registered once at
 * construction, updates a length counter and keeps the typed text as the question's only answer in
 * checkedSet, then calls record. Because the watcher outlives any one binding, item must be set on
 * each bind; edits made before item is set are ignored.
 */
package com.raldeto.ufs.ui.course.ware.survey

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R

class ItemViewHolder_3(
    view: View,
    record: () -> Unit
) : BaseViewHolder(view) {

    /**
     * Reassigned on each bind; the watcher always writes to whichever item is current.
     */
    lateinit var item: SurveyQuestionDto

    init {
        val etText: EditText = itemView.findViewById(R.id.et_text)
        val tvIndicator: TextView = itemView.findViewById(R.id.tv_indicator)
        etText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (this@ItemViewHolder_3::item.isInitialized) {
                    // For example, 12 characters with maxText 200 shows "12/200".
                    tvIndicator.text = String.format("%d/%d", etText.text.length, item.quesObj.maxText)
                    val str = etText.text.toString()
                    // Non-blank text replaces the single stored answer; blank text leaves no
                    // answer.
                    item.checkedSet?.clear()
                    if (str.trim().isNotEmpty()) {
                        // The untrimmed text is stored; trimming is used only for the blank check.
                        item.checkedSet?.add(etText.text.toString())
                    }
                    // Runs on every change, including when the text becomes blank.
                    record()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }
}
