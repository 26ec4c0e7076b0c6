/*
 * Carries the user data that is passed between Android components as a Parcelable, with -1 ids and
 * empty region names as the defaults.
 */
package com.raldeto.ufs.ui.community.questionanswer

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UserInfoDto(
    val userId: Long = -1L,
    val fUserId: Long = -1L,
    val face: String? = null,
    val login: String? = null,
    var nickName: String? = null,
    val divisionName: String? = "",
    val regionName: String? = "",
    val subRegionName: String? = "",
    val hasPlanToOther: Boolean = false
) : Parcelable
