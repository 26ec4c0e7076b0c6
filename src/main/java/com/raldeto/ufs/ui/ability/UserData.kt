/*
 * Holds one skill's user, superior, peer and subordinate values as nullable strings, all
 * defaulting to null; @Parcelize makes it Parcelable.
 */
package com.raldeto.ufs.ui.ability

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UserData(
    var skillName: String? = null,
    var userValue: String? = null,
    var superiorValue: String? = null,
    var peerValue: String? = null,
    var subordinateValue: String? = null
) : Parcelable
