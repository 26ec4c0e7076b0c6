/*
 * Binds a free-text input template item. Each change to the content field is written to
 * dto.inputContent, and once the text is non-empty the error on the enclosing ErrorTextInputLayout
 * is removed.
 */
package com.raldeto.ufs.ui.coach.template

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInputTextDto
import com.raldeto.ufs.widget.ErrorTextInputLayout

class ItemViewHolder_3(view: View) : BaseViewHolder(view) {
    lateinit var dto: TemplateItemInputTextDto

    init {
        val editText = getView<EditText>(R.id.et_content)
        val textInputLayout = getView<ErrorTextInputLayout>(R.id.til_content)
        editText.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Without this lateinit check, a text change before dto is assigned would throw
                // UninitializedPropertyAccessException.
                if(this@ItemViewHolder_3::dto.isInitialized){
                    dto.inputContent = "$s"
                }

                s?.apply {
                    // The error is only ever cleared here; an empty field leaves whatever error is
                    // already shown.
                    if(isNotEmpty()){
                        textInputLayout.error = null

                    }
                }

            }


        })
    }

}
