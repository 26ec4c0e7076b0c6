/*
 * One parcelable entry of the PieData detail list, holding name, content and value as nullable
 * strings.
 */
package com.raldeto.ufs.ui.ability

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PieDataDetail(
    var name: String? = null,
    var content: String? = null,
    var value: String? = null
) : Parcelable
