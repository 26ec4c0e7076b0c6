/*
 * Groups a skill name with an optional list of parcelable detail entries.
 */
package com.raldeto.ufs.ui.ability

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PieData(
    var skillName: String? = null,
    var detail: List<PieDataDetail>? = null
) : Parcelable
