/*
 * Argument keys shared by MyCollectionFragment.newInstance and its onCreate.
 */
@file:JvmName("MyCollectionFragmentKt")

package com.raldeto.ufs.ui.user.collection

internal const val ARG_PARAM1 = "param1"
internal const val ARG_PARAM2 = "param2"
