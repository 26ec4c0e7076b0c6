/*
 * Binds a score-input template item that also shows a nested list of titled content entries. Every
 * edit to the score field is copied into dto.score, and a non-empty value clears the error on the
 * surrounding input layout. The nested adapter starts with an empty list and tints each entry's
 * index icon with dto.color, so dto must be assigned before that adapter binds any rows.
 */
package com.raldeto.ufs.ui.coach.template

import android.graphics.Color
import android.text.Editable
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
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemKaInputScoreDto
import com.raldeto.ufs.widget.ErrorTextInputLayout

class ItemViewHolder_18(view: View) : BaseViewHolder(view){
    /**
     * Must be assigned before nested rows bind; text changes that arrive while it is unset are not
     * recorded.
     */
    lateinit var dto: TemplateItemKaInputScoreDto
    val adapter: BaseQuickAdapter<TemplateItemKaContentDto, BaseViewHolder> = object : BaseQuickAdapter<TemplateItemKaContentDto, BaseViewHolder>(R.layout.item_template_ka_content, ArrayList()){
        override fun convert(helper: BaseViewHolder, item: TemplateItemKaContentDto) {
            helper.setText(R.id.tv_title, item.title)
            val builder = SpannableStringBuilder()
            builder.append(item.content)
            helper.setText(R.id.tv_content, builder)
            val imageView = helper.getView<ImageView>(R.id.iv_index)
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
            // as one that is neither a hex code like #RRGGBB nor a named color.
            imageView.setColorFilter(Color.parseColor(dto.color))
        }
    }

    init{
        val etScore = getView<EditText>(R.id.et_score)
        val tilScore = getView<ErrorTextInputLayout>(R.id.til_score)
        // Assigning filters replaces any set in the layout with one NumRangeInputFilter built with
        // 3, whereas the plain score holder uses the default constructor.
        etScore.filters = arrayOf(NumRangeInputFilter(3))
        etScore.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(this@ItemViewHolder_18::dto.isInitialized){
                    // String templating turns s into its text; a null s would be stored as the
                    // four-letter string null.
                    dto.score = "$s"
                }

                s?.apply {
                    // This only clears an error; emptying the field leaves any current error in
                    // place and sets no new one.
                    if(isNotEmpty()){
                        tilScore.error = null
                    }
                }
            }

        })

        getView<RecyclerView>(R.id.rv_content).apply {
            // With nested scrolling disabled, the enclosing scrolling parent takes the scroll
            // gestures instead of this inner list.
            isNestedScrollingEnabled = false
            adapter = this@ItemViewHolder_18.adapter
        }
    }
}
