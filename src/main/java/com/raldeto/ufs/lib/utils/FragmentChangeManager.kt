/*
 * Adds every fragment in the list to one container view, hidden, then shows the one at index 0.
 * setFragments switches the visible fragment by committing one show-or-hide transaction per
 * fragment and storing the index in currentTab, which currentFragment reads.
 */
package com.raldeto.ufs.lib.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Description: Fragment 切换器
 */
class FragmentChangeManager(
        private val mFragmentManager: FragmentManager,
        private val mContainerViewId: Int,
        private val mFragments: ArrayList<Fragment>
) {
    var currentTab = 0
        private set

    val currentFragment: Fragment
        get() = mFragments[currentTab]

    init {
        initFragments()
    }

    private fun initFragments() {
        for (fragment in mFragments) {
            mFragmentManager.beginTransaction()
                    .add(mContainerViewId, fragment)
                    .hide(fragment)
                    .commit()
        }
        setFragments(0)
    }

    /**
     * An index outside 0 until size hides every fragment, yet is still stored in currentTab.
     */
    fun setFragments(index: Int) {
        val count = mFragments.size
        for (i in 0 until count) {
            val ft = mFragmentManager.beginTransaction()
            val fragment = mFragments[i]
            if (i == index) {
                ft.show(fragment)
            } else {
                ft.hide(fragment)
            }
            ft.commit()
        }
        currentTab = index
    }

}
