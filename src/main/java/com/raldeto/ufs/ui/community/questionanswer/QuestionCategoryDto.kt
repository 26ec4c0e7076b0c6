/*
 * Holds a second-level question category, of which processCategory reads only id and classifyName,
 * and both must be non-null there.
 */
package com.raldeto.ufs.ui.community.questionanswer

class QuestionCategoryDto(
        val id: Long? = 2,
        val classifyName: String? = null,//问题品类名称
        val classifyGrade: String? = null,//问题品类等级
        val parentId: String? = null,//上级问题品类id
        val newGradeEnable: String? = null,//下级显示
        val createTime: String? = null,//创建时间
        val creatorId: String? = null,//创建人
        val updateTime: String? = null,//更新时间
        val modifierId: String? = null,//修改人
        val enable: Boolean? = true//是否启用
)
