package com.raldeto.ufs.ui.user.message

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class MessageNotificationDto (
    val id: Long? = null,
    val userId: Long? = null,
    val type: String? = null,
    val content: String? = null,
    val targetType: String? = null,
    val targetId: String? = null,
    val createdAt: Long? = null,
    var readed: Boolean? = false
) : Parcelable
