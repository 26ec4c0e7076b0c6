/*
 * Two callbacks keyed by tab position, one for selecting a tab and one for reselecting it.
 */
package com.raldeto.ufs.lib.listener

/**
 * TabLayout 监听回调接口
 */
interface OnTabSelectListener {
    fun onTabSelect(position: Int)

    fun onTabReselect(position: Int)
}
