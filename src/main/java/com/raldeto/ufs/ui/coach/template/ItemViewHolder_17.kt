/*
 * Holds one form row with two free-text fields and nothing else to bind. Each field's watcher
 * copies its text into the matching property of dtoKa as the text changes, and clears that field's
 * error once the text is non-empty. dtoKa is set after construction. It must be assigned before a
 * recycled holder's fields receive the new item's text, or those writes land in the previous
 * item's dto.
 */
package com.raldeto.ufs.ui.coach.template

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemKaInputTextTwoDto
import com.raldeto.ufs.widget.ErrorTextInputLayout

class ItemViewHolder_17(view: View) : BaseViewHolder(view) {

    lateinit var dtoKa: TemplateItemKaInputTextTwoDto

    init {
        val etContent1: EditText = getView(R.id.et_content_1)
        val tilContent1: ErrorTextInputLayout = getView(R.id.til_content_1)
        etContent1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This skips the write while dtoKa is unassigned, because otherwise the write
                // would throw UninitializedPropertyAccessException.
                if (::dtoKa.isInitialized) {
                    dtoKa.inputContent1 = s.toString()
                }
                if (!s.isNullOrEmpty()) {
                    tilContent1.error = null
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        val etContent2: EditText = getView(R.id.et_content_2)
        val tilContent2: ErrorTextInputLayout = getView(R.id.til_content_2)
        etContent2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (::dtoKa.isInitialized) {
                    dtoKa.inputContent2 = s.toString()
                }
                // Emptying the field does not restore an error; only the clearing happens here.
                if (!s.isNullOrEmpty()) {
                    tilContent2.error = null
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }
}
