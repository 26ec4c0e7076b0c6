/*
 * Immutable data class with defaulted name, id, type value, parent id and kind fields.
 */
package com.raldeto.ufs.ui.coach.template

data class CoachTemplateTypeDto(
    val name: String = "",
    val id: Long = 0L,
    val typeValue: Long = 0L,
    val parentId: Long = 0L,
    val kindType: Int = 0
)
