/*
 * Holds one coaching-history record as an immutable data class that can be passed between Android
 * components through a Parcel.
 */
package com.raldeto.ufs.ui.coach.history

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcel writing and reading code from the primary-constructor properties,
 * so any new property must be a type it can parcel. Because every parameter has a default, the JVM
 * also gets a no-argument constructor. The nullable strings default to an empty string, so they
 * are null only when null is passed in.
 */
@Parcelize
data class CoachHistoryDto(
                    val average: String = "",
                    val useWay: String? = "",
                    val mentorName: String = "",
                    val city: String? = "",
                    val fType: Long = 0,
                    val memberName: String = "",
                    val fDate: Long = 0,
                    val counseleeName: String? = "",
                    val remark: String? = "",
                    val cityId: Long = 0,
                    val pmId: Long = 0,
                    val categoryName: String? = "",
                    val enable: Boolean = false,
                    val canDelete: Boolean = false,
                    val id: Long = 0,
                    val lmName: String? = "",
                    val fState: Int = 0,
                    val memberId: Int = 0,
                    val updateTime: Long = 0,
                    val userId: Long = 0,
                    val planQuarterName: String = "",
                    val lmUserId: Long = 0,
                    val route: String = "",
                    val createTime: Long = 0,
                    val templateName: String? = "",
                    val name: String? = "",
                    val typeId: Long = 0,
                    val customer: String? = "",
                    val type: String? = ""
) : Parcelable
