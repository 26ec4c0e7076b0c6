/*
 * Holds one learning task's fields as a Parcelable value that can be passed between Android
 * components, with every field optional so a partly filled task can still be built.
 */
package com.raldeto.ufs.ui.task

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LearningTaskDto(
        val id: Int? = null,
        val userId: Int? = null,
        val programName: String? = null,
        val programId: Long? = null,
        val programType: String? = null,
        val targetId: Long? = null,
        val targetType: String? = null,
        val targetName: String? = null,
        val status: String? = null,
        val time: Long? = null,
        val finishedAt: Long? = null,
        val fromId: Int? = null,
        val fromType: String? = null,
        val remark: String? = null,
        val createdAt: Long? = null,
        val updatedAt: Long? = null,
        val updatedBy: Int? = null,
        val createdBy: Int? = null,
        val deletedAt: Long? = null,
        val studyPercent: Double = 0.00,
        val bonusTime: Long? = null,
        val isNew: Boolean = false
): Parcelable
