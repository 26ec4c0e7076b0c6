/*
 * Records progress on one item of a given type: finished and total counts, a finish flag, score
 * and saved suspend data, passable between Android components as a Parcelable.
 */
package com.raldeto.ufs.ui.H5

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Gson reads each annotated field under either listed JSON name, for example finishCount or
 * finishedCount, and writes it under the first name.
 */
@Parcelize
data class HtmlRecordDto(
        var id: Long?,
        var type: String,
        @SerializedName(value = "finishCount", alternate = ["finishedCount"])
        val finishedCount: Int,
        var totalCount: Int,
        @SerializedName(value = "isFinish", alternate = ["isFinished"])
        val isFinished: Int,
        val score: Int,
        @SerializedName(value = "suspenDate", alternate = ["suspendData"])
        val suspendData: String,
        var idx: Int? = null
) : Parcelable {
}
