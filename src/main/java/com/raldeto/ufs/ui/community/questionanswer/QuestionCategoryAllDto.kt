/*
 * Holds one top-level question category and its second-level categories.
 */
package com.raldeto.ufs.ui.community.questionanswer

class QuestionCategoryAllDto(
        val id: Long? = null,//问题品类id
        val classifyName: String? = null,//问题品类名称
        val classifyList: List<QuestionCategoryDto>? = null//二级品类集合
)
