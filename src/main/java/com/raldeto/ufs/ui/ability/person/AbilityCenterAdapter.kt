/*
 * Binds AbilityPersonDto rows to list items, loading each face image as a circle and showing the
 * nickname beside a smaller login; the list starts empty.
 */
package com.raldeto.ufs.ui.ability.person

import android.text.Html
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R

import java.util.ArrayList

class AbilityCenterAdapter :
        BaseQuickAdapter<AbilityPersonDto, BaseViewHolder>(R.layout.ability_activity_personal_ability_item, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: AbilityPersonDto) {

        GlideApp.with(mContext)
                .load(item.face)
                .fitCenter()
                .circleCrop()
                .into(helper.getView<ImageView>(R.id.img_person_photo))

        // Both values go into the HTML unescaped, and a null nickName renders as the text null.
        helper.setText(
                R.id.text_name,
                Html.fromHtml("${item.nickName}-<small>${item.login}</small>")
        )


    }
}
