package com.raldeto.ufs.ui.coach.template

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInputTextThreeDto
import com.raldeto.ufs.widget.ErrorTextInputLayout

/**
 * Three text fields; each edit is copied into the bound dto and clears its field's
 * error once there is text.
 */
class ItemViewHolder_8(view: View) : BaseViewHolder(view) {
    lateinit var dto: TemplateItemInputTextThreeDto

    init {
        watch(R.id.et_content_1, R.id.til_content_1) { dto.inputContent1 = it }
        watch(R.id.et_content_2, R.id.til_content_2) { dto.inputContent2 = it }
        watch(R.id.et_content_3, R.id.til_content_3) { dto.inputContent3 = it }
    }

    private fun watch(editId: Int, layoutId: Int, store: (String) -> Unit) {
        val til = getView<ErrorTextInputLayout>(layoutId)
        getView<EditText>(editId).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Text set before the first bind has no dto to go to.
                if (this@ItemViewHolder_8::dto.isInitialized) {
                    store(s.toString())
                }
                if (!s.isNullOrEmpty()) {
                    til.error = null
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }
}
