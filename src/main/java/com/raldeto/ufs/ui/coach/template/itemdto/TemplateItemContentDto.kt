/*
 * Plain title and content pair, listed inside the score items' contents.
 */
package com.raldeto.ufs.ui.coach.template.itemdto

class TemplateItemContentDto(val title: String, val content: String) {

}
