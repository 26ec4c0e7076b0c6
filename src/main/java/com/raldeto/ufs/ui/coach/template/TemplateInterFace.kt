package com.raldeto.ufs.ui.coach.template

/**
 * A template screen saves drafts, validates, and submits; check returns whether validation passed.
 */
interface TemplateInterFace {

    /**
     * 暂存草稿
     */
    fun saveDraft()

    /**
     * 校验并提交
     */
    fun checkAndCommit()

    /**
     * 校验
     * @return 返回校验结果
     */
    fun check(): Boolean
}
