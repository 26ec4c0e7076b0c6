/*
 * Binds the rows of an inspection checklist in a RecyclerView, picking each row's binder by its
 * itemType, which is a layout resource id from TemplateItemTypeEnum. Inspect rows (type 11) and
 * remark rows (type 12) hold a yes/no answer; tapping a button writes yesOrNo on the DTO and calls
 * notifyDataSetChanged so every row rebinds. The two kinds are linked through mVetoSet by their
 * shared code: a "no" on an inspect row forces its remarks to "no" and disables their yes button.
 * With isDone set, remarks cannot be edited and each answer row shows only its chosen group.
 */
package com.raldeto.ufs.ui.coach.template

import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.raldeto.ufs.lib.R
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInspectDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInspectRemarkDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInspectScoreDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInspectSpaceDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInspectTitleDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemSimpleTextDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemTittleDto

/**
 * The adapter starts with an empty list, so rows are supplied afterwards.
 */
class TemplateInspectAdapter(private val isDone: Boolean = false, var isCheck: Boolean = false) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(ArrayList()) {

    /**
     * Codes of inspect rows answered no, consulted by remark rows with the same code. Within this
     * class an entry leaves only when that inspect row's yes button is tapped.
     */
    val mVetoSet = mutableSetOf<String>()

    init {
        // Item type and layout id are the same number, so a DTO's itemType must equal one of these
        // seven layoutRes values to be bound.
        addItemType(TemplateItemTypeEnum.TYPE_1.layoutRes, TemplateItemTypeEnum.TYPE_1.layoutRes)
        addItemType(TemplateItemTypeEnum.TYPE_4.layoutRes, TemplateItemTypeEnum.TYPE_4.layoutRes)
        addItemType(TemplateItemTypeEnum.TYPE_10.layoutRes, TemplateItemTypeEnum.TYPE_10.layoutRes)
        addItemType(TemplateItemTypeEnum.TYPE_11.layoutRes, TemplateItemTypeEnum.TYPE_11.layoutRes)
        addItemType(TemplateItemTypeEnum.TYPE_12.layoutRes, TemplateItemTypeEnum.TYPE_12.layoutRes)
        addItemType(TemplateItemTypeEnum.TYPE_13.layoutRes, TemplateItemTypeEnum.TYPE_13.layoutRes)
        addItemType(TemplateItemTypeEnum.TYPE_14.layoutRes, TemplateItemTypeEnum.TYPE_14.layoutRes)
    }


    /**
     * convert casts type 12 holders to ItemViewHolder_12, so this override must create that class
     * for type 12; every other type gets the library's default holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        if (viewType == TemplateItemTypeEnum.TYPE_12.layoutRes) ItemViewHolder_12(
            getItemView(TemplateItemTypeEnum.TYPE_12.layoutRes, parent)
        ) else super.onCreateViewHolder(parent, viewType)

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (item.itemType) {
            TemplateItemTypeEnum.TYPE_1.layoutRes -> {
                (item as TemplateItemSimpleTextDto).apply {
                    helper.setText(R.id.tv_title, title)
                    helper.setText(R.id.tv_content, content)
                }
            }

            TemplateItemTypeEnum.TYPE_4.layoutRes -> {
                (item as TemplateItemTittleDto).apply {
                    helper.setText(R.id.tv_title, title)
                }
            }

            TemplateItemTypeEnum.TYPE_10.layoutRes -> {
                (item as TemplateItemInspectTitleDto).apply {
                    helper.setText(R.id.tv_title, title)
                }
            }

            TemplateItemTypeEnum.TYPE_11.layoutRes -> {
                (item as TemplateItemInspectDto).apply {
                    helper.setText(R.id.tv_content, content)

                    val btnYes = helper.getView<ImageView>(com.raldeto.ufs.R.id.btn_yes)
                    val btnNo = helper.getView<ImageView>(com.raldeto.ufs.R.id.btn_no)

                    btnYes.setOnClickListener {
                        // Yes lifts the veto but leaves matching remark answers at no; their yes
                        // buttons only become tappable again after the rebind.
                        if (mVetoSet.contains(item.code)) {
                            mVetoSet.remove(item.code)
                        }
                        item.yesOrNo = true
                        notifyDataSetChanged()
                    }

                    btnNo.setOnClickListener {
                        mVetoSet.add(item.code)
                        // Every remark row with this code is forced to no, and the rebind then
                        // disables their yes buttons.
                        data.forEach { multiItemEntity ->
                            if (multiItemEntity is TemplateItemInspectRemarkDto && multiItemEntity.code == item.code) {
                                multiItemEntity.yesOrNo = false
                            }
                        }
                        item.yesOrNo = false
                        notifyDataSetChanged()
                    }

                    // A row loaded with a no answer registers its veto here, so that veto exists
                    // only after this row has been bound at least once.
                    if (yesOrNo == false && !mVetoSet.contains(code)) {
                        mVetoSet.add(code)
                    }

                    btnYes.isSelected = yesOrNo == true
                    btnNo.isSelected = yesOrNo == false

                    if (isDone) {
                        // setGone shows the view when its flag is true and hides it with GONE
                        // otherwise, so one group is visible: yes only when yesOrNo is true, no
                        // for any other value.
                        helper.setGone(com.raldeto.ufs.R.id.group_yes, yesOrNo == true)
                        helper.setGone(com.raldeto.ufs.R.id.group_no, yesOrNo != true)
                    }
                }
            }

            TemplateItemTypeEnum.TYPE_12.layoutRes -> {
                (helper as ItemViewHolder_12).dto = item as TemplateItemInspectRemarkDto
                item.apply {
                    helper.setText(R.id.tv_content, content)
                    // The remark text is rewritten from the DTO on each bind, so typed text must
                    // reach remark before the next rebind or it is replaced.
                    helper.setText(com.raldeto.ufs.R.id.et_remark, remark)
                    helper.getView<EditText>(com.raldeto.ufs.R.id.et_remark).isEnabled = !isDone

                    val btnYes = helper.getView<ImageView>(com.raldeto.ufs.R.id.btn_yes)
                    val btnNo = helper.getView<ImageView>(com.raldeto.ufs.R.id.btn_no)

                    btnYes.setOnClickListener {
                        item.yesOrNo = true
                        notifyDataSetChanged()
                    }

                    btnNo.setOnClickListener {
                        item.yesOrNo = false
                        notifyDataSetChanged()
                    }

                    btnYes.isSelected = yesOrNo == true
                    // Only yes is locked by a veto. A remark already at yes keeps that answer
                    // until its inspect row is tapped no.
                    btnYes.isEnabled = !mVetoSet.contains(code)
                    btnNo.isSelected = yesOrNo == false

                    if (isDone) {
                        helper.setGone(com.raldeto.ufs.R.id.group_yes, yesOrNo == true)
                        helper.setGone(com.raldeto.ufs.R.id.group_no, yesOrNo != true)
                    }
                }
            }

            TemplateItemTypeEnum.TYPE_13.layoutRes -> {
                (item as TemplateItemInspectScoreDto).apply {
                    helper.setText(R.id.tv_title, title)
                    helper.setText(R.id.tv_content, content)
                }
            }

            TemplateItemTypeEnum.TYPE_14.layoutRes -> {
                (item as TemplateItemInspectSpaceDto).apply {
                    // color is a color resource id, resolved through the adapter's context.
                    helper.itemView.setBackgroundColor(mContext.resources.getColor(color))
                }
            }

        }
    }
}
