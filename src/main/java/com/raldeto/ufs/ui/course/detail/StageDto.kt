/*
 * Describes one study stage; studyStatus defaults to "none" and may be null.
 */
package com.raldeto.ufs.ui.course.detail

data class StageDto (val stageName: String = "", val studyPercent: Double = 0.0, val lock: Boolean = false,
                val programId:Long = 0, val stageId: Long = 0, val studyStatus: String? = "none")
