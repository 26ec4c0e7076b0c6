/*
 * Carries one assessment's scoring limits, question randomising settings and identifiers as an
 * immutable value object.
 */
package com.raldeto.ufs.ui.course.ware.exam

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcel code; randomNum, timesLimited and review have no defaults, so
 * callers must supply them.
 */
@Parcelize
data class AssInfoDto(
    val passingScore: Int = 0
    , val type: Int = 0
    , val createdAt: Long = 0
    , val satisfyFlag: String = ""
    , val assName: String? = ""
    , val wareId: Long = 0
    , val randomQuestion: String? = ""
    , val maxScore: Int = 0
    , val assId: Long = 0
    , val finalScore: Int = 0
    , val randomNum: Int
    , val timesLimited: Int
    , val description: String? = null
    , val review: Int?
):Parcelable
