/*
 * Parcelable person record of login, face and nickname, passed between screens in Intent extras.
 */
package com.raldeto.ufs.ui.ability.person

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
class AbilityPersonDto(
        val login:String,
        val face:String?,
        val nickName:String?):Parcelable
