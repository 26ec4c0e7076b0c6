/*
 * Keeps a TemplateItemInspectRemarkDto in step with the et_remark EditText: the watcher registered
 * once in init writes the trimmed text into dto.remark on every change.
 */
package com.raldeto.ufs.ui.coach.template

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInspectRemarkDto

class ItemViewHolder_12(view: View) :
    BaseViewHolder(view) {
    /**
     * Must be assigned before the field's text changes, otherwise the watcher throws because the
     * lateinit property is uninitialized.
     */
    lateinit var dto: TemplateItemInspectRemarkDto

    init {

        getView<EditText>(R.id.et_remark).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dto.remark = s.toString().trim()
            }

        })
    }
}
