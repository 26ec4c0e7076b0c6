/*
 * Holds a dialogue template item's data in dto, and its init block looks up the title and content
 * text views.
 */
package com.raldeto.ufs.ui.coach.template

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.lib.R
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemDialogueDto

class ItemViewHolder_19(view: View) : BaseViewHolder(view) {
    lateinit var dto: TemplateItemDialogueDto

    init {
        getView<TextView>(R.id.tv_title)
        getView<TextView>(R.id.tv_content)
    }
}
