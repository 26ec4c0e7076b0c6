/*
 * Holds optional average, pie and user data together as one Parcelable, so the set can travel
 * through a Bundle.
 */
package com.raldeto.ufs.ui.ability.detail

import android.os.Parcelable
import com.raldeto.ufs.ui.ability.AvgData
import com.raldeto.ufs.ui.ability.PieData
import com.raldeto.ufs.ui.ability.UserData
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AbilityCenterDetailDto(
    var avgData: AvgData? = null,
    var pieData: PieData? = null,
    var userData: UserData? = null
) :Parcelable
