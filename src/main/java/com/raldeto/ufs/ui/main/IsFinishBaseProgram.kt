/*
 * Holds whether the user finished the base program, plus its id.
 */
package com.raldeto.ufs.ui.main

data  class IsFinishBaseProgram(
    val isFinishBaseProgram: Boolean, //是否已学完基础版块
    val programId: Long
)
