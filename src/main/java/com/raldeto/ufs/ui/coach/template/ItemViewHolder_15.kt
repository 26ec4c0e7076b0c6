/*
 * Holds one form row with a score field, a free-text field and a nested read-only list of
 * title/content pairs. Both fields copy every change straight into the bound dto, so the dto, not
 * the views, carries the entered values. The dto is assigned after construction, and the watchers
 * write to whichever dto is current. A recycled holder must therefore get its new dto before its
 * fields receive that item's text, or the previous item's dto is overwritten.
 */
package com.raldeto.ufs.ui.coach.template

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemContentDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemTeaFohInputTextScoreDto
import com.raldeto.ufs.widget.ErrorTextInputLayout

class ItemViewHolder_15(view: View) : BaseViewHolder(view) {

    /**
     * The nested adapter starts with an empty list that the binding code fills. Each row only
     * copies title and content into its two text views.
     */
    val adapter: BaseQuickAdapter<TemplateItemContentDto, BaseViewHolder> =
        object : BaseQuickAdapter<TemplateItemContentDto, BaseViewHolder>(
            R.layout.item_template_dsr_content, mutableListOf()
        ) {
            override fun convert(helper: BaseViewHolder, item: TemplateItemContentDto) {
                helper.setText(R.id.tv_title, item.title)
                helper.setText(R.id.tv_content, item.content)
            }
        }

    lateinit var dto: TemplateItemTeaFohInputTextScoreDto

    init {
        val etScore: EditText = getView(R.id.et_score)
        val tilScore: ErrorTextInputLayout = getView(R.id.til_score)
        // Assigning filters replaces any filters set in the layout, so the score field keeps only
        // this range filter.
        etScore.filters = arrayOf<InputFilter>(
            NumRangeInputFilter()
        )
        etScore.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Text can change before the first dto arrives, and without this check the write
                // would throw UninitializedPropertyAccessException.
                if (::dto.isInitialized) {
                    dto.score = s.toString()
                }
                // Only non-empty text clears the error; emptying the field leaves the current
                // error state as it is.
                if (!s.isNullOrEmpty()) {
                    tilScore.error = null
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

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
                if (::dto.isInitialized) {
                    dto.inputContent1 = s.toString()
                }
                if (!s.isNullOrEmpty()) {
                    tilContent1.error = null
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        val rvContent: RecyclerView = getView(R.id.rv_content)
        rvContent.isNestedScrollingEnabled = false
        rvContent.adapter = adapter
    }
}
