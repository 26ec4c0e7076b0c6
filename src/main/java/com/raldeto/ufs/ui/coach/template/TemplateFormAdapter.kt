/*
 * Builds a RecyclerView form from MultiItemEntity dtos. Each dto's itemType is a layout resource
 * id from TemplateItemTypeEnum, and that id serves as both the view type and the layout to
 * inflate. init registers the types, onCreateViewHolder picks a holder class for each layout, and
 * convert fills the views from the dto and attaches fold, focus and selection listeners that read
 * and write that dto. Two adapter flags shape every bind: isDone makes the form read-only, and
 * isCheck switches on required-field messages for dtos whose isError is set.
 */
package com.raldeto.ufs.ui.coach.template

import android.graphics.Color
import android.text.Html
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.listener.OnSelectDialogCallBack
import com.raldeto.ufs.lib.utils.BottomSheetDialogUtils
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemDialogueDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemDsrInputScoreDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInputScoreDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInputTextDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInputTextScoreDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInputTextThreeDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemKaInputScoreDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemKaInputScoreTextDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemKaInputTextTwoDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemScoreDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemSimpleInputDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemSimpleTextDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemTeaFohInputTextScoreDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemTittleDto
import com.raldeto.ufs.widget.ErrorTextInputLayout

/**
 * isDone is fixed for the adapter's life. When it is true, every editable field is disabled and
 * its hint is blanked, giving a read-only view of filled data. isCheck is mutable and gates every
 * required-field message. Flipping it only reaches a row when that row is bound again or one of
 * its focus or selection listeners fires, because convert and the listeners read the property at
 * that moment. The empty ArrayList passed to the superclass starts the adapter with no rows.
 */
class TemplateFormAdapter(private val isDone:Boolean = false,var isCheck:Boolean = false) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(ArrayList()) {


    /**
     * Each call registers a layout resource id as both the view type and the layout to inflate. A
     * dto's itemType must therefore be exactly one of these fourteen layout ids. The base adapter
     * reads itemType from each entity to choose the view type, and convert switches on the same
     * value.
     */
    init {

        addItemType(TemplateItemTypeEnum.TYPE_1.layoutRes, TemplateItemTypeEnum.TYPE_1.layoutRes)
        addItemType(TemplateItemTypeEnum.TYPE_2.layoutRes, TemplateItemTypeEnum.TYPE_2.layoutRes)
        addItemType(TemplateItemTypeEnum.TYPE_3.layoutRes, TemplateItemTypeEnum.TYPE_3.layoutRes)
        addItemType(TemplateItemTypeEnum.TYPE_4.layoutRes, TemplateItemTypeEnum.TYPE_4.layoutRes)
        addItemType(TemplateItemTypeEnum.TYPE_5.layoutRes, TemplateItemTypeEnum.TYPE_5.layoutRes)
        addItemType(TemplateItemTypeEnum.TYPE_6.layoutRes, TemplateItemTypeEnum.TYPE_6.layoutRes)
        addItemType(TemplateItemTypeEnum.TYPE_7.layoutRes, TemplateItemTypeEnum.TYPE_7.layoutRes)
        addItemType(TemplateItemTypeEnum.TYPE_8.layoutRes, TemplateItemTypeEnum.TYPE_8.layoutRes)
        addItemType(TemplateItemTypeEnum.TYPE_9.layoutRes, TemplateItemTypeEnum.TYPE_9.layoutRes)
        addItemType(TemplateItemTypeEnum.TYPE_15.layoutRes, TemplateItemTypeEnum.TYPE_15.layoutRes)
        addItemType(TemplateItemTypeEnum.TYPE_16.layoutRes, TemplateItemTypeEnum.TYPE_16.layoutRes)
        addItemType(TemplateItemTypeEnum.TYPE_17.layoutRes, TemplateItemTypeEnum.TYPE_17.layoutRes)
        addItemType(TemplateItemTypeEnum.TYPE_18.layoutRes, TemplateItemTypeEnum.TYPE_18.layoutRes)
        addItemType(TemplateItemTypeEnum.TYPE_19.layoutRes, TemplateItemTypeEnum.TYPE_19.layoutRes)
    }

    /**
     * Chooses a holder class by view type. Most layouts that hold inputs get their own
     * ItemViewHolder_ subclass, which convert casts to before handing it the dto. TYPE_1, TYPE_4
     * and TYPE_9 fall through to super and get a plain BaseViewHolder, so convert must never cast
     * those rows.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return if (viewType == TemplateItemTypeEnum.TYPE_2.layoutRes) {
            ItemViewHolder_2(this.getItemView(TemplateItemTypeEnum.TYPE_2.layoutRes, parent))
        } else if (viewType == TemplateItemTypeEnum.TYPE_3.layoutRes) {
            ItemViewHolder_3(this.getItemView(TemplateItemTypeEnum.TYPE_3.layoutRes, parent))
        }  else if (viewType == TemplateItemTypeEnum.TYPE_5.layoutRes) {
            ItemViewHolder_5(this.getItemView(TemplateItemTypeEnum.TYPE_5.layoutRes, parent))
        }  else if (viewType == TemplateItemTypeEnum.TYPE_6.layoutRes) {
            ItemViewHolder_6(this.getItemView(TemplateItemTypeEnum.TYPE_6.layoutRes, parent))
        } else if (viewType == TemplateItemTypeEnum.TYPE_7.layoutRes) {
            ItemViewHolder_7(this.getItemView(TemplateItemTypeEnum.TYPE_7.layoutRes, parent))
        } else if (viewType == TemplateItemTypeEnum.TYPE_8.layoutRes) {
            ItemViewHolder_8(this.getItemView(
                TemplateItemTypeEnum.TYPE_8.layoutRes,
                parent
            ))
        } else if (viewType == TemplateItemTypeEnum.TYPE_15.layoutRes) {
            ItemViewHolder_15(this.getItemView(TemplateItemTypeEnum.TYPE_15.layoutRes, parent))
        } else if (viewType == TemplateItemTypeEnum.TYPE_16.layoutRes) {
            ItemViewHolder_16(this.getItemView(TemplateItemTypeEnum.TYPE_16.layoutRes, parent))
        } else if (viewType == TemplateItemTypeEnum.TYPE_17.layoutRes) {
            ItemViewHolder_17(this.getItemView(TemplateItemTypeEnum.TYPE_17.layoutRes, parent))
        }else if (viewType == TemplateItemTypeEnum.TYPE_18.layoutRes) {
            ItemViewHolder_18(this.getItemView(TemplateItemTypeEnum.TYPE_18.layoutRes, parent))
        }else if (viewType == TemplateItemTypeEnum.TYPE_19.layoutRes) {
            ItemViewHolder_19(this.getItemView(TemplateItemTypeEnum.TYPE_19.layoutRes, parent))
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Binds one row. The branch is chosen by itemType, and the dto is cast to the class that
     * branch expects; a dto of a different class throws ClassCastException. Each input branch
     * follows the same order: write the dto's current values into the views, enable or disable
     * them according to isDone, compute the error messages from isCheck and the dto's flags, then
     * attach listeners that close over this dto and these views. An itemType that matches no
     * branch leaves the row's views as inflated.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // Holders are never put back in the pool, so the listeners and dto target bound here
        // stay with this one dto. A scrolled-off row is rebuilt in a new holder instead of
        // rebinding an old one that still points at another item.
        helper.setIsRecyclable(false)
        when (item.itemType) {
            // Read-only text row on the default holder, so no dto is attached and nothing is
            // written back.
            TemplateItemTypeEnum.TYPE_1.layoutRes -> {
                val dto = item as TemplateItemSimpleTextDto
                helper.setText(R.id.tv_title, dto.title)
                helper.setText(R.id.tv_content, dto.content)
            }
            TemplateItemTypeEnum.TYPE_2.layoutRes -> {
                // The unnumbered cast line below hands this dto to the holder. It also smart-casts
                // helper to ItemViewHolder_2 for the rest of the branch. This branch itself only
                // reads from the dto.
                val dto = item as TemplateItemSimpleInputDto
                (helper as ItemViewHolder_2).dto = dto
                helper.setText(R.id.tv_title, dto.title)
                // The saved text is set whatever isDone is, so a done form still shows the entered
                // value, just in a disabled field.
                helper.setText(R.id.et_content, dto.inputContent)
                val et = helper.getView<EditText>(R.id.et_content)
                et.isEnabled = !isDone
                // The hint is emptied when done, so an empty read-only field shows nothing instead
                // of an input prompt.
                et.hint = if (isDone) "" else "请输入"
                val til = helper.getView<ErrorTextInputLayout>(R.id.til_content)
                // The message appears only when the adapter's isCheck and this dto's isError are
                // both true. Either being false clears it, so a bind with isCheck off wipes errors
                // left from an earlier check pass.
                til.error = if(isCheck&&dto.isError) "必填项" else null
                // The error is recomputed only when the field loses focus, not on each keystroke,
                // reading dto.isError and isCheck at that moment. Any change to isError made while
                // the field is being edited therefore shows on blur. Assigning replaces any focus
                // listener the EditText had before.
                et.onFocusChangeListener = object :View.OnFocusChangeListener{
                    override fun onFocusChange(view: View?, hasFocus: Boolean) {
                        if(!hasFocus){
                            til.error = if(isCheck&&dto.isError) "必填项" else null

                        }
                    }
                }
            }
            // Single text input whose hint and maximum length come from the dto.
            TemplateItemTypeEnum.TYPE_3.layoutRes -> {
                val dto = item as TemplateItemInputTextDto
                (helper as ItemViewHolder_3).dto = dto
                helper.setText(R.id.tv_title, dto.title)
                helper.setText(R.id.et_content, dto.inputContent)
                val et = helper.getView<EditText>(R.id.et_content)
                et.isEnabled = !isDone
                // The elvis operator sits inside the else branch. When editable, a null dto.hint
                // falls back to the default prompt, while an empty-string hint is kept and shows
                // nothing.
                et.hint = if (isDone) "" else dto.hint ?: "请输入"
                // A maxInput above zero caps the length; for example, maxInput 200 stops input at
                // 200 characters, and zero or a negative value means no cap. Both branches replace
                // every filter already on the field, including any maxLength from the layout. The
                // empty array keeps a rebind of the same holder with maxInput 0 from inheriting an
                // earlier cap.
                if(dto.maxInput>0){
                    et.filters = arrayOf(InputFilter.LengthFilter(dto.maxInput))
                }else{
                    et.filters = arrayOf()
                }
                val til = helper.getView<ErrorTextInputLayout>(R.id.til_content)
                til.error = if(isCheck&&dto.isError) "必填项" else null
                et.onFocusChangeListener = object :View.OnFocusChangeListener{
                    override fun onFocusChange(view: View?, hasFocus: Boolean) {
                        if(!hasFocus){
                            til.error = if(isCheck&&dto.isError) "必填项" else null
                        }
                    }
                }

            }
            TemplateItemTypeEnum.TYPE_4.layoutRes -> {
                // Section heading only, on the default holder.
                val dto = item as TemplateItemTittleDto
                helper.setText(R.id.tv_title, dto.title)
            }
            TemplateItemTypeEnum.TYPE_5.layoutRes -> {
                // Score input with a read-only description and a group that can be folded away.
                val dto = item as TemplateItemInputScoreDto
                (helper as ItemViewHolder_5).dto = dto
                helper.setText(R.id.tv_title, dto.title)
                helper.setText(R.id.tv_content, dto.content)
                helper.setText(R.id.et_score, dto.score)
                val et = helper.getView<EditText>(R.id.et_score)
                et.isEnabled = !isDone
                et.hint = if (isDone) "" else "请输入"
                val til = helper.getView<ErrorTextInputLayout>(R.id.til_score)
                til.error = if(isCheck&&dto.isError) "必填项" else null
                et.onFocusChangeListener = object :View.OnFocusChangeListener{
                    override fun onFocusChange(view: View?, hasFocus: Boolean) {
                        if(!hasFocus){
                            til.error = if(isCheck&&dto.isError) "必填项" else null
                        }
                    }
                }
                // Fold state lives on the dto, not the view, so a row rebuilt in a new holder
                // restores it. setGone takes a visible flag here: isFold true shows arrow_down and
                // hides group_fold, while isFold false shows arrow_up and the group.
                helper.setImageResource(
                    R.id.btn_fold,
                    if (dto.isFold) R.drawable.arrow_down else R.drawable.arrow_up
                )
                helper.setGone(R.id.group_fold, !dto.isFold)
                // The click flips dto.isFold and updates the same two views in place without
                // notifying the adapter, so convert does not run again. Each bind replaces the
                // previous click listener on the button.
                helper.getView<View>(R.id.btn_fold).setOnClickListener {
                    dto.isFold = !dto.isFold
                    helper.setImageResource(
                        R.id.btn_fold,
                        if (dto.isFold) R.drawable.arrow_down else R.drawable.arrow_up
                    )
                    helper.setGone(R.id.group_fold, !dto.isFold)
                }
            }
            TemplateItemTypeEnum.TYPE_6.layoutRes -> {
                // Three inputs (two texts and a score) share the dto's single isError flag. Each
                // field's message also requires that field's own value to be null or empty.
                // Example: with isCheck and isError true, inputContent1 "ok", inputContent2 empty
                // and score null, the messages show on the second and third fields only.
                val dto = item as TemplateItemInputTextScoreDto
                (helper as ItemViewHolder_6).dto = dto
                helper.setText(R.id.tv_title, dto.title)
                helper.setText(R.id.tv_content, dto.content)
                helper.setText(R.id.tv_content_hint_1, dto.title1)
                helper.setText(R.id.et_content_1, dto.inputContent1)
                helper.setText(R.id.tv_content_hint_2, dto.title2)
                helper.setText(R.id.et_content_2, dto.inputContent2)
                helper.setText(R.id.et_score, dto.score)
                val et = helper.getView<EditText>(R.id.et_content_1)
                val til = helper.getView<ErrorTextInputLayout>(R.id.til_content_1)
                et.isEnabled = !isDone
                et.hint = if (isDone) "" else "请输入"
                val et2 = helper.getView<EditText>(R.id.et_content_2)
                val til2 = helper.getView<ErrorTextInputLayout>(R.id.til_content_2)
                et2.isEnabled = !isDone
                et2.hint = if (isDone) "" else "请输入"
                val et3 = helper.getView<EditText>(R.id.et_score)
                val til3 = helper.getView<ErrorTextInputLayout>(R.id.til_score)
                et3.isEnabled = !isDone
                et3.hint = if (isDone) "" else "请输入"

                // The same rule as the listener below, applied once at bind so existing errors
                // show without any focus change.
                til.error = if(isCheck&&dto.isError&&dto.inputContent1.isNullOrEmpty()) "必填项" else null
                til2.error = if(isCheck&&dto.isError&&dto.inputContent2.isNullOrEmpty()) "必填项" else null
                til3.error = if(isCheck&&dto.isError&&dto.score.isNullOrEmpty()) "必填项" else null

                // One listener serves all three fields and runs on both focus gain and focus loss,
                // refreshing every message each time. Moving from field 1 to field 2 fires it
                // twice, and each call sees the dto as it is at that moment.
                var listener = object :View.OnFocusChangeListener{
                    override fun onFocusChange(view: View?, hasFocus: Boolean) {
                            til.error = if(isCheck&&dto.isError&&dto.inputContent1.isNullOrEmpty()) "必填项" else null
                            til2.error = if(isCheck&&dto.isError&&dto.inputContent2.isNullOrEmpty()) "必填项" else null
                            til3.error = if(isCheck&&dto.isError&&dto.score.isNullOrEmpty()) "必填项" else null
                    }
                }
                et.onFocusChangeListener = listener
                et2.onFocusChangeListener = listener
                et3.onFocusChangeListener = listener

                // The fold behaviour matches the TYPE_5 row: dto.isFold drives the arrow icon and
                // the visibility of group_fold.
                helper.setImageResource(
                    R.id.btn_fold,
                    if (dto.isFold) R.drawable.arrow_down else R.drawable.arrow_up
                )
                helper.setGone(R.id.group_fold, !dto.isFold)
                helper.getView<View>(R.id.btn_fold).setOnClickListener {
                    dto.isFold = !dto.isFold
                    helper.setImageResource(
                        R.id.btn_fold,
                        if (dto.isFold) R.drawable.arrow_down else R.drawable.arrow_up
                    )
                    helper.setGone(R.id.group_fold, !dto.isFold)
                }
            }
            TemplateItemTypeEnum.TYPE_7.layoutRes -> {
                // Score row whose description lines come from dto.contents and are shown through
                // the holder's own nested adapter.
                val dto = item as TemplateItemDsrInputScoreDto
                (helper as ItemViewHolder_7).dto = dto
                helper.setText(R.id.tv_title, dto.title)
                helper.setText(R.id.et_score, dto.score)
                val et = helper.getView<EditText>(R.id.et_score)
                val til = helper.getView<ErrorTextInputLayout>(R.id.til_score)
                et.isEnabled = !isDone
                et.hint = if (isDone) "" else "请输入"
                // helper is already smart-cast to ItemViewHolder_7, so adapter is that holder's
                // property. toMutableList passes a new list, so changes the nested adapter makes
                // to its data do not reach dto.contents. An empty contents list leaves the nested
                // list empty.
                helper.adapter.replaceData(dto.contents.toMutableList())
                til.error = if(isCheck&&dto.isError) "必填项" else null
                et.onFocusChangeListener = object :View.OnFocusChangeListener{
                    override fun onFocusChange(view: View?, hasFocus: Boolean) {
                        if(!hasFocus){
                            til.error = if(isCheck&&dto.isError) "必填项" else null
                        }
                    }
                }
                helper.setImageResource(
                    R.id.btn_fold,
                    if (dto.isFold) R.drawable.arrow_down else R.drawable.arrow_up
                )
                helper.setGone(R.id.group_fold, !dto.isFold)
                helper.getView<View>(R.id.btn_fold).setOnClickListener {
                    dto.isFold = !dto.isFold
                    helper.setImageResource(
                        R.id.btn_fold,
                        if (dto.isFold) R.drawable.arrow_down else R.drawable.arrow_up
                    )
                    helper.setGone(R.id.group_fold, !dto.isFold)
                }
            }
            TemplateItemTypeEnum.TYPE_8.layoutRes -> {
                // Three independent text fields. Unlike TYPE_6, each field has its own listener
                // that acts only on blur and touches only its own message.
                val dto = item as TemplateItemInputTextThreeDto
                (helper as ItemViewHolder_8).dto = dto
                helper.setText(R.id.tv_title_1, dto.title1)
                helper.setText(R.id.et_content_1, dto.inputContent1)
                helper.setText(R.id.tv_title_2, dto.title2)
                helper.setText(R.id.et_content_2, dto.inputContent2)
                helper.setText(R.id.tv_title_3, dto.title3)
                helper.setText(R.id.et_content_3, dto.inputContent3)
                val et = helper.getView<EditText>(R.id.et_content_1)
                val til = helper.getView<ErrorTextInputLayout>(R.id.til_content_1)
                et.isEnabled = !isDone
                et.hint = if (isDone) "" else "请输入"
                val et2 = helper.getView<EditText>(R.id.et_content_2)
                val til2 = helper.getView<ErrorTextInputLayout>(R.id.til_content_2)
                et2.isEnabled = !isDone
                et2.hint = if (isDone) "" else "请输入"
                val et3 = helper.getView<EditText>(R.id.et_content_3)
                val til3 = helper.getView<ErrorTextInputLayout>(R.id.til_content_3)
                et3.isEnabled = !isDone
                et3.hint = if (isDone) "" else "请输入"

                // Each message needs isCheck, dto.isError and its own field to be null or empty.
                // For example, when only inputContent3 is empty, only the third field shows the
                // message.
                til.error = if(isCheck&&dto.isError&&dto.inputContent1.isNullOrEmpty()) "必填项" else null
                til2.error = if(isCheck&&dto.isError&&dto.inputContent2.isNullOrEmpty()) "必填项" else null
                til3.error = if(isCheck&&dto.isError&&dto.inputContent3.isNullOrEmpty()) "必填项" else null
                et.onFocusChangeListener = object :View.OnFocusChangeListener{
                    override fun onFocusChange(view: View?, hasFocus: Boolean) {
                        if(!hasFocus){
                            til.error = if(isCheck&&dto.isError&&dto.inputContent1.isNullOrEmpty()) "必填项" else null
                        }
                    }
                }
                et2.onFocusChangeListener = object :View.OnFocusChangeListener{
                    override fun onFocusChange(view: View?, hasFocus: Boolean) {
                        if(!hasFocus){
                            til2.error = if(isCheck&&dto.isError&&dto.inputContent2.isNullOrEmpty()) "必填项" else null
                        }
                    }
                }
                et3.onFocusChangeListener = object :View.OnFocusChangeListener{
                    override fun onFocusChange(view: View?, hasFocus: Boolean) {
                        if(!hasFocus){
                            til3.error = if(isCheck&&dto.isError&&dto.inputContent3.isNullOrEmpty()) "必填项" else null
                        }
                    }
                }
            }
            TemplateItemTypeEnum.TYPE_9.layoutRes -> {
                // Read-only title and content on the default holder.
                val dto = item as TemplateItemScoreDto
                helper.setText(R.id.tv_title, dto.title)
                helper.setText(R.id.tv_content, dto.content)
            }
            TemplateItemTypeEnum.TYPE_15.layoutRes -> {
                // Laid out like TYPE_6 but with one text field plus the score, and with a nested
                // contents list as in TYPE_7.
                val dto = item as TemplateItemTeaFohInputTextScoreDto
                (helper as ItemViewHolder_15).dto = dto
                helper.setText(R.id.tv_title, dto.title)
                helper.setText(R.id.tv_content_hint_1, dto.title1)
                helper.setText(R.id.et_content_1, dto.inputContent1)
                helper.setText(R.id.et_score, dto.score)
                val et3 = helper.getView<EditText>(R.id.et_score)
                val til3 = helper.getView<ErrorTextInputLayout>(R.id.til_score)
                val et = helper.getView<EditText>(R.id.et_content_1)
                val til = helper.getView<ErrorTextInputLayout>(R.id.til_content_1)
                et.isEnabled = !isDone
                et.hint = if (isDone) "" else "请输入"
                et3.isEnabled = !isDone
                et3.hint = if (isDone) "" else "请输入"
                helper.adapter.replaceData(dto.contents.toMutableList())
                til.error = if(isCheck&&dto.isError&&dto.inputContent1.isNullOrEmpty()) "必填项" else null
                til3.error = if(isCheck&&dto.isError&&dto.score.isNullOrEmpty()) "必填项" else null

                // As in TYPE_6, this shared listener runs on both focus gain and focus loss and
                // refreshes both messages on every call.
                var listener = object :View.OnFocusChangeListener{
                    override fun onFocusChange(view: View?, hasFocus: Boolean) {
                        til.error = if(isCheck&&dto.isError&&dto.inputContent1.isNullOrEmpty()) "必填项" else null
                        til3.error = if(isCheck&&dto.isError&&dto.score.isNullOrEmpty()) "必填项" else null
                    }
                }
                et.onFocusChangeListener = listener
                et3.onFocusChangeListener = listener

                helper.setImageResource(
                    R.id.btn_fold,
                    if (dto.isFold) R.drawable.arrow_down else R.drawable.arrow_up
                )
                helper.setGone(R.id.group_fold, !dto.isFold)
                helper.getView<View>(R.id.btn_fold).setOnClickListener {
                    dto.isFold = !dto.isFold
                    helper.setImageResource(
                        R.id.btn_fold,
                        if (dto.isFold) R.drawable.arrow_down else R.drawable.arrow_up
                    )
                    helper.setGone(R.id.group_fold, !dto.isFold)
                }
            }

            TemplateItemTypeEnum.TYPE_16.layoutRes -> {
                // The row is tinted from dto.color: the two title backgrounds, the divider line
                // and the score hint text.
                val dto = item as TemplateItemKaInputScoreTextDto
                (helper as ItemViewHolder_16).dto = dto
                helper.setText(R.id.tv_title1, dto.title1)
                // Color.parseColor accepts #RRGGBB, #AARRGGBB or a supported colour name. Anything
                // else makes it throw IllegalArgumentException out of convert while this row is
                // bound.
                helper.setBackgroundColor(R.id.tv_title1, Color.parseColor(dto.color))
                helper.setBackgroundColor(R.id.line1, Color.parseColor(dto.color))
                helper.setTextColor(R.id.tv_score_hint, Color.parseColor(dto.color))
                helper.setText(R.id.et_score, dto.score)
                val et3 = helper.getView<EditText>(R.id.et_score)
                et3.isEnabled = !isDone
                et3.hint = if (isDone) "" else "请输入"
                // A fresh copy of dto.contents goes to the holder's nested adapter, as in the
                // TYPE_7 row.
                helper.adapter.replaceData(dto.contents.toMutableList())
                helper.setText(R.id.tv_title2, dto.title2)
                helper.setBackgroundColor(R.id.tv_title2, Color.parseColor(dto.color))
                helper.setText(R.id.et_content, dto.inputContent)
                val et = helper.getView<EditText>(R.id.et_content)
                et.isEnabled = !isDone
                et.hint = if (isDone) "" else "请输入"
                // The fold toggle works as in the TYPE_5 row and covers only group_fold.
                helper.setImageResource(
                    R.id.btn_fold,
                    if (dto.isFold) R.drawable.arrow_down else R.drawable.arrow_up
                )
                helper.setGone(R.id.group_fold, !dto.isFold)
                helper.getView<View>(R.id.btn_fold).setOnClickListener {
                    dto.isFold = !dto.isFold
                    helper.setImageResource(
                        R.id.btn_fold,
                        if (dto.isFold) R.drawable.arrow_down else R.drawable.arrow_up
                    )
                    helper.setGone(R.id.group_fold, !dto.isFold)
                }
                // In done mode, the top card is visible only when a score was entered; a null or
                // empty score hides it. While editable, the card keeps whatever visibility the
                // layout gives it.
                if(isDone){
                    helper.setGone(R.id.card_top,!dto.score.isNullOrEmpty())
                }
            }
            TemplateItemTypeEnum.TYPE_17.layoutRes -> {
                // This holder's property for the dto is named dtoKa rather than dto.
                val dto = item as TemplateItemKaInputTextTwoDto
                (helper as ItemViewHolder_17).dtoKa = dto
                helper.setText(R.id.tv_title_1, dto.title1)
                helper.setText(R.id.et_content_1, dto.inputContent1)
                helper.setText(R.id.tv_title_2, dto.title2)
                helper.setText(R.id.et_content_2, dto.inputContent2)
                val et = helper.getView<EditText>(R.id.et_content_1)
                val til = helper.getView<ErrorTextInputLayout>(R.id.til_content_1)
                et.isEnabled = !isDone
                et.hint = if (isDone) "" else "请输入"
                val et2 = helper.getView<EditText>(R.id.et_content_2)
                val til2 = helper.getView<ErrorTextInputLayout>(R.id.til_content_2)
                et2.isEnabled = !isDone
                et2.hint = if (isDone) "" else "请输入"
                // The first field's message needs isCheck, dto.isError and an empty inputContent1.
                // The listeners below apply the same test to each field's own value on blur.
                til.error = if(isCheck&&dto.isError&&dto.inputContent1.isNullOrEmpty()) "必填项" else null
                et.onFocusChangeListener = object :View.OnFocusChangeListener{
                    override fun onFocusChange(view: View?, hasFocus: Boolean) {
                        if(!hasFocus){
                            til.error = if(isCheck&&dto.isError&&dto.inputContent1.isNullOrEmpty()) "必填项" else null
                        }
                    }
                }
                et2.onFocusChangeListener = object :View.OnFocusChangeListener{
                    override fun onFocusChange(view: View?, hasFocus: Boolean) {
                        if(!hasFocus){
                            til2.error = if(isCheck&&dto.isError&&dto.inputContent2.isNullOrEmpty()) "必填项" else null
                        }
                    }
                }
            }
            TemplateItemTypeEnum.TYPE_18.layoutRes -> {
                val dto = item as TemplateItemKaInputScoreDto
                (helper as ItemViewHolder_18).dto = dto
                // dto.title is parsed as HTML, so tags such as <b> render as styling and character
                // entities are decoded before display.
                helper.setText(R.id.tv_title, Html.fromHtml(dto.title))
                // The same parseColor rule as the TYPE_16 row applies: an unparseable dto.color
                // throws during bind.
                helper.setBackgroundColor(R.id.tv_title, Color.parseColor(dto.color))
                helper.setBackgroundColor(R.id.line1, Color.parseColor(dto.color))
                helper.setTextColor(R.id.tv_score_hint, Color.parseColor(dto.color))
                helper.setText(R.id.et_score, dto.score)
                val et3 = helper.getView<EditText>(R.id.et_score)
                et3.isEnabled = !isDone
                et3.hint = if (isDone) "" else "请输入"
                // A fresh copy of dto.contents goes to the nested adapter, so its edits stay out
                // of the dto.
                helper.adapter.replaceData(dto.contents.toMutableList())
                helper.setImageResource(
                    R.id.btn_fold,
                    if (dto.isFold) R.drawable.arrow_down else R.drawable.arrow_up
                )
                helper.setGone(R.id.group_fold, !dto.isFold)
                helper.getView<View>(R.id.btn_fold).setOnClickListener {
                    dto.isFold = !dto.isFold
                    helper.setImageResource(
                        R.id.btn_fold,
                        if (dto.isFold) R.drawable.arrow_down else R.drawable.arrow_up
                    )
                    helper.setGone(R.id.group_fold, !dto.isFold)
                }
            }
            TemplateItemTypeEnum.TYPE_19.layoutRes -> {
                // Selection row: the value is picked from a bottom sheet rather than typed. This
                // branch uses only BaseViewHolder calls and writes the choice straight into the
                // dto.
                val dto = item as TemplateItemDialogueDto
                helper.setText(R.id.tv_title, dto.title)
                helper.setText(R.id.tv_content, dto.inputContent)
                val tv = helper.getView<TextView>(R.id.tv_content)
                // A disabled view does not turn touches into clicks, so with isDone the sheet
                // below cannot be opened. The trailing arrow icon is removed to match.
                tv.isEnabled = !isDone
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,if (isDone) 0 else R.drawable.icon_arrow_right,0)
                val til = helper.getView<ErrorTextInputLayout>(R.id.til_content)
                // The message goes through ErrorTextInputLayout's setViewError rather than error,
                // using the same isCheck and isError rule.
                til.setViewError(if(isCheck&&dto.isError) "必填项" else null)
                helper.getView<View>(R.id.tv_content).setOnClickListener {
                    // dto.selectIndex is passed to the dialog as it is. The callback writes the
                    // chosen string into dto.inputContent and into the TextView. An empty string
                    // is skipped, so an empty pick keeps the previous value.
                    BottomSheetDialogUtils.showDialog(mContext,dto.selectIndex,object :OnSelectDialogCallBack<String>{
                        override fun callBack(view: View, positon: Int, data: String) {
                            if(data!=""){
                                dto.inputContent = data
                                helper.setText(R.id.tv_content,data)
                            }
                            // The message is re-applied after every callback, including empty
                            // picks, from isCheck and dto.isError as they stand; this callback
                            // does not change isError itself.
                            til.setViewError(if(isCheck&&dto.isError) "必填项" else null)
                        }
                    })
                }
            }
        }
    }
}
