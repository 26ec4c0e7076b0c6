/*
 * Gives each template row type its list-item layout; TemplateInspectAdapter uses layoutRes both as
 * the view type and as the layout to inflate.
 */
package com.raldeto.ufs.ui.coach.template

import com.raldeto.ufs.R

/**
 * Each entry names a different layout, so layoutRes values are distinct, which is what lets them
 * serve as view type keys.
 */
enum class TemplateItemTypeEnum(
    val layoutRes: Int,
) {
    TYPE_1(R.layout.item_template_type_1),
    TYPE_2(R.layout.item_template_type_2),
    TYPE_3(R.layout.item_template_type_3),
    TYPE_4(R.layout.item_template_type_4),
    TYPE_5(R.layout.item_template_type_5),
    TYPE_6(R.layout.item_template_type_6),
    TYPE_7(R.layout.item_template_type_7),
    TYPE_8(R.layout.item_template_type_8),
    TYPE_9(R.layout.item_template_type_9),
    TYPE_10(R.layout.item_template_type_10),
    TYPE_11(R.layout.item_template_type_11),
    TYPE_12(R.layout.item_template_type_12),
    TYPE_13(R.layout.item_template_type_13),
    TYPE_14(R.layout.item_template_type_14),
    TYPE_15(R.layout.item_template_type_15),
    TYPE_16(R.layout.item_template_type_16),
    TYPE_17(R.layout.item_template_type_17),
    TYPE_18(R.layout.item_template_type_18),
    TYPE_19(R.layout.item_template_type_19),
}
