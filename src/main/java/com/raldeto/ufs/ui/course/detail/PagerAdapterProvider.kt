/*
 * Builds a FragmentPagerAdapter over the activity's fragments list, which is read on every call,
 * so count and items follow the list's current contents.
 */
package com.raldeto.ufs.ui.course.detail

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

/**
 * 课程详情
 */
internal class PagerAdapterProvider(private val activity: CourseDetailActivity) : () -> FragmentPagerAdapter {
    override fun invoke(): FragmentPagerAdapter {

        return object : FragmentPagerAdapter(activity.supportFragmentManager) {
            override fun getCount(): Int {
                return activity.fragments.count()
            }

            override fun getItem(position: Int): Fragment {
                // Indexes the list directly, so position must stay below getCount.
                return activity.fragments[position]
            }
        }
    }
}
