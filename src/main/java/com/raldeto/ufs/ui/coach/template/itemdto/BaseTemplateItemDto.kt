/*
 * Root type for template list rows, holding a type code and a fold flag.
 */
package com.raldeto.ufs.ui.coach.template.itemdto

import com.chad.library.adapter.base.entity.MultiItemEntity

abstract class BaseTemplateItemDto(val fType: Int = -1, var isFold: Boolean = false) :
        MultiItemEntity {

}
