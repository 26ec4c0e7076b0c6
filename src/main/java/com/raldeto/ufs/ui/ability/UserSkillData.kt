/*
 * Bundles six nullable lists, each defaulting to null, into one Parcelable value.
 */
package com.raldeto.ufs.ui.ability

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UserSkillData(
	var userInfo: List<UserInfo>? = null,
	var radarData: List<RadarData>? = null,
	var pieData: List<PieData>? = null,
	var avgData: List<AvgData>? = null,
	var gapData: List<GapData>? = null,
	var userData: List<UserData>? = null
): Parcelable
