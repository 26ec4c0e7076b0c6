/*
 * Binds a score-input template item. The score field runs through a default NumRangeInputFilter,
 * each change is stored in dto.score, and non-empty text clears the error on the surrounding
 * ErrorTextInputLayout.
 */
package com.raldeto.ufs.ui.coach.template

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInputScoreDto
import com.raldeto.ufs.widget.ErrorTextInputLayout

class ItemViewHolder_5(view: View) : BaseViewHolder(view) {
    lateinit var dto: TemplateItemInputScoreDto

    init {
        val etScore = getView<EditText>(R.id.et_score)
        val tilScore = getView<ErrorTextInputLayout>(R.id.til_score)
        // Assigning filters replaces any set in the layout, so the default-constructed
        // NumRangeInputFilter is the only filter applied.
        etScore.filters = arrayOf(NumRangeInputFilter())
        etScore.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Changes that arrive before dto is assigned are skipped rather than throwing.
                if(this@ItemViewHolder_5::dto.isInitialized){
                    dto.score = "$s"
                }

                s?.apply {
                    // Clearing happens only for non-empty text, so deleting the score leaves any
                    // existing error visible.
                    if(isNotEmpty()){
                        tilScore.error = null
                    }
                }
            }

        })
    }
}
