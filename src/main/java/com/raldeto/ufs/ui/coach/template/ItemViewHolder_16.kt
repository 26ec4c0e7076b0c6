/*
 * Holds one form row with a score field, a free-text field and a nested list of content entries
 * whose index icons are tinted with the bound dto's colour. Edits to both fields are copied into
 * the dto as they happen, so the dto carries the entered values. The nested adapter reads the
 * holder's dto while binding rows, so the dto must be assigned before the adapter receives items.
 * The dto must also be assigned before the fields receive a recycled item's text.
 */
package com.raldeto.ufs.ui.coach.template

import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemKaContentDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemKaInputScoreTextDto
import com.raldeto.ufs.widget.ErrorTextInputLayout

class ItemViewHolder_16(view: View) : BaseViewHolder(view) {

    val adapter: BaseQuickAdapter<TemplateItemKaContentDto, BaseViewHolder> =
        object : BaseQuickAdapter<TemplateItemKaContentDto, BaseViewHolder>(
            R.layout.item_template_ka_content, mutableListOf()
        ) {
            override fun convert(helper: BaseViewHolder, item: TemplateItemKaContentDto) {
                helper.setText(R.id.tv_title, item.title)

                // The builder holds the content as plain text.
                val spanBuilder = SpannableStringBuilder()
                spanBuilder.append(item.content)

                helper.setText(R.id.tv_content, spanBuilder)

                // Tint the index icon with the item group's colour
                val ivIndex: ImageView = helper.getView(R.id.iv_index)
                // This runs for every row. An unassigned dto throws
                // UninitializedPropertyAccessException, and a colour string that Color.parseColor
                // cannot read throws IllegalArgumentException.
                ivIndex.setColorFilter(Color.parseColor(dto.color))
            }
        }

    lateinit var dto: TemplateItemKaInputScoreTextDto

    init {
        val etScore: EditText = getView(R.id.et_score)
        val tilScore: ErrorTextInputLayout = getView(R.id.til_score)
        // Assigning filters replaces any filters from the layout. Unlike the score field in
        // ItemViewHolder_15, this filter is built with the argument 3.
        etScore.filters = arrayOf<InputFilter>(
            NumRangeInputFilter(
                3
            )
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
                // This skips the write while no dto is assigned, so early edits do not throw.
                if (::dto.isInitialized) {
                    dto.score = s.toString()
                }
                if (!s.isNullOrEmpty()) {
                    tilScore.error = null
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        val rvContent: RecyclerView = getView(R.id.rv_content)
        // Nested scrolling is turned off, so the inner list does not take part in the enclosing
        // container's nested-scroll handling.
        rvContent.isNestedScrollingEnabled = false
        rvContent.adapter = adapter

        val etContent: EditText = getView(R.id.et_content)
        val tilContent: ErrorTextInputLayout = getView(R.id.til_content)
        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (::dto.isInitialized) {
                    dto.inputContent = s.toString()
                }
                // Only a non-empty value clears the error; emptying the field leaves the current
                // error state unchanged.
                if (!s.isNullOrEmpty()) {
                    tilContent.error = null
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }
}
