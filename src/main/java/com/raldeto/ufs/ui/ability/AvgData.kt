/*
 * Carries a skill's userValue, areaValue, subregionValue and avgValue as nullable strings, with
 * Parcelable code generated by @Parcelize.
 */
package com.raldeto.ufs.ui.ability

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AvgData(
    var skillName: String? = null,
    var userValue: String? = null,
    var areaValue: String? = null,
    var subregionValue: String? = null,
    var avgValue: String? = null
) : Parcelable
