/*
 * Holds nullable assessment and skill counts that default to zero, plus a nullable date string;
 * @Parcelize makes it Parcelable.
 */
package com.raldeto.ufs.ui.ability

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UserInfo(
    var assessmentCount: Int? = 0,
    var date: String? = null,
    var skillCount: Int? = 0
) : Parcelable
