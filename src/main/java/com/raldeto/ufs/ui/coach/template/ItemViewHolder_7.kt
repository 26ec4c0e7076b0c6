package com.raldeto.ufs.ui.coach.template

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemContentDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemDsrInputScoreDto
import com.raldeto.ufs.widget.ErrorTextInputLayout

/**
 * A DSR score row: the score is copied into the bound dto on each edit, and the read-only content
 * items are listed under it.
 */
class ItemViewHolder_7(view: View) : BaseViewHolder(view) {

    /**
     * Starts empty; the binding adapter supplies the rows.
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

    lateinit var dto: TemplateItemDsrInputScoreDto

    init {
        val etScore = getView<EditText>(R.id.et_score)
        val tilScore = getView<ErrorTextInputLayout>(R.id.til_score)
        etScore.filters = arrayOf(NumRangeInputFilter())
        etScore.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Text set before the first bind has no dto to go to.
                if (this@ItemViewHolder_7::dto.isInitialized) {
                    dto.score = s.toString()
                }
                if (!s.isNullOrEmpty()) {
                    tilScore.error = null
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        val rvContent = getView<RecyclerView>(R.id.rv_content)
        rvContent.isNestedScrollingEnabled = false
        rvContent.adapter = adapter
    }
}
