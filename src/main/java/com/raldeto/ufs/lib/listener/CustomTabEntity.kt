/*
 * Describes one tab: its title and the drawable resource ids for its selected and unselected
 * states.
 */
package com.raldeto.ufs.lib.listener

import androidx.annotation.DrawableRes

/**
 * TabLayout entity（interface）
 */
interface CustomTabEntity {

    val tabTitle: String

    @get:DrawableRes
    val tabSelectedIcon: Int

    @get:DrawableRes
    val tabUnselectedIcon: Int
}
