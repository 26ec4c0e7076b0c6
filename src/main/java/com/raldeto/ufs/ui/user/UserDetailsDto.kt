/*
 * Carries a user's summary numbers, all zero by default. Gson reads applyUnReadCount from the
 * capitalised JSON key ApplyUnReadCount, and the other fields from their own names.
 */
package com.raldeto.ufs.ui.user

import com.google.gson.annotations.SerializedName

data class UserDetailsDto(
    val learnTime: Int = 0,
    val userPoint:Int = 0,
    val totleSign:Int = 0,
    val userCertCount:Int = 0,
    val finishPercent:Double = 0.0,
    @SerializedName("ApplyUnReadCount")
    var applyUnReadCount:Int = 0,
    var noticeUnReadCount:Int = 0
)
