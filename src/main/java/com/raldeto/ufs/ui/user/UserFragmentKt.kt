/*
 * Bundle keys shared by UserFragment.newInstance and UserFragment.onCreate.
 */
package com.raldeto.ufs.ui.user

internal const val ARG_PARAM1 = "param1"
internal const val ARG_PARAM2 = "param2"
