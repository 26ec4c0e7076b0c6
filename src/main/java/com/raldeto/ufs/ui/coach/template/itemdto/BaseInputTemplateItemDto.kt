/*
 * Base for input template items, with an id, a required flag and an error check.
 */
package com.raldeto.ufs.ui.coach.template.itemdto

abstract class BaseInputTemplateItemDto(var id: Long? = null, val required: Boolean = false)
    : BaseTemplateItemDto() {
    abstract val isError: Boolean
}
