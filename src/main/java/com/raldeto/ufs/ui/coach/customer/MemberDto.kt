/*
 * Holds one member's figures, all as strings. @Parcelize generates the Parcelable code so a member
 * can travel in a Bundle or Intent. Only score must be supplied.
 */
package com.raldeto.ufs.ui.coach.customer

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class MemberDto(
    val newCustomer: String = "",
    val salesGrowth: String = "",
    val products: String = "",
    val normal: String = "",
    val players: String = "",
    val sRCode: String = "",
    val salesDecline: String = "",
    val score: String
) : Parcelable
