/*
 * Binds a simple text-input template item. Every edit to the content field is copied into
 * dto.inputContent as a string, and a non-empty value clears the error shown on the surrounding
 * ErrorTextInputLayout.
 */
package com.raldeto.ufs.ui.coach.template

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemSimpleInputDto
import com.raldeto.ufs.widget.ErrorTextInputLayout

class ItemViewHolder_2(view: View) : BaseViewHolder(view) {
    lateinit var dto: TemplateItemSimpleInputDto

    init {
        val editText = getView<EditText>(R.id.et_content)
        val textInputLayout = getView<ErrorTextInputLayout>(R.id.til_content)
        editText.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Edits made before dto is assigned are dropped, because the isInitialized check
                // skips the write instead of throwing.
                if(this@ItemViewHolder_2::dto.isInitialized){
                    dto.inputContent = "$s"
                }

                s?.apply {
                    // Emptying the field keeps any existing error rather than setting a new one.
                    if(isNotEmpty()){
                        textInputLayout.error = null

                    }
                }

            }


        })
    }

}
