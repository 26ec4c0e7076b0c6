package com.raldeto.ufs.ui

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One labelled row of an introduce dialog, e.g. "课程名称" to the course name. Parcelable, so a
 * list of them can go into fragment arguments.
 */
@Parcelize
data class KeyValueDto(val key: String, val value: String?) : Parcelable
