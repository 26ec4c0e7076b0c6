/*
 * Holds one title and content pair, listed inside the score items.
 */
package com.raldeto.ufs.ui.coach.template.itemdto

class TemplateItemKaContentDto(
    val title: String,
    val content: String
)
