/*
 * Holds one coaching plan record that is read from JSON with Gson and passed between Android
 * components as a Parcelable. Two properties take their values from JSON keys with other names:
 * planType from "planTemplateType" and templateType from "planTemplateId".
 */
package com.raldeto.ufs.ui.coach

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The Parcelize plugin builds the Parcelable code from the constructor properties, so adding or
 * reordering a field here changes what is written to the parcel.
 */
@Parcelize
data class CoachPlanDto(
    val planTemplateTypeName: String = "",
    val mentorName: String? = "",
    val counseleeId: Long = -1L,
    val planStatus: Int = 0,
    val counseleeName: String? = "",
    @SerializedName("planTemplateType")
    val planType: Long = 0L,
    val updateTime: Long = 0L,
    val planQuarterName: String? = "",
    val coachingTime: Long = 0L,
    //计划模板类型
    @SerializedName("planTemplateId")
    val templateType: Long = 0L,
    val createTime: Long = 0L,
    val planTemplateName: String? = "",
    val id: Long = 0L,
    val planQuarterId: Long = 0L,
    val canFillReport: Boolean = false,
    val mentorId: Long = 0L,
    val type: String? = ""

) : Parcelable
