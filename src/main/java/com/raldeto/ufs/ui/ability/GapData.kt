/*
 * Holds a skill's low and high values, each paired with its from string, plus myValue; all are
 * nullable and default to null.
 */
package com.raldeto.ufs.ui.ability

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GapData(
    var skillName: String? = null,
    var lowValue: String? = null,
    var lowFrom: String? = null,
    var highValue: String? = null,
    var highFrom: String? = null,
    var myValue: String? = null
) : Parcelable
