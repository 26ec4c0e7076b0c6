/*
 * Holds one skill's current and previous values as nullable strings, defaulting to null;
 * @Parcelize makes it Parcelable.
 */
package com.raldeto.ufs.ui.ability

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RadarData(
    var skillName: String? = null,
    var value: String? = null,
    var oldValue: String? = null
) : Parcelable
