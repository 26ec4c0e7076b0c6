/*
 * One case category with its id, display name and parent category id.
 */
package com.raldeto.ufs.ui.community.casecenter

data class CaseCategoryDto(
        val id: Long = 0,
        val categoryName: String = "",
        val parentId: Long = 0
)
