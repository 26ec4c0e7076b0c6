/*
 * Shows five collection category pages in a ViewPager with a sliding tab strip, opening on the tab
 * given in the arguments. Each page is a child fragment, reused from the child fragment manager
 * when one was restored, otherwise newly created. The adapter serves pages from mFragments by
 * index. Page selection stores the position in this fragment's view model. doSearchData copies the
 * search text into that view model and forwards it to every page.
 */
package com.raldeto.ufs.ui.user.collection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.lib.widget.SlidingTabLayout
import com.raldeto.ufs.ui.search.SearchHistoryInterface
import kotlinx.android.synthetic.main.fragment_my_collection.view.*

class MyCollectionFragment : BaseFragment(), SearchHistoryInterface {
    // newInstance puts a type string under ARG_PARAM1 and a starting tab index under ARG_PARAM2;
    // onCreate reads both back.
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: Int) =
            MyCollectionFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putInt(ARG_PARAM2, param2)
                }
            }

        /**
         * Tag under which MyCollectionActivity adds this fragment and later finds it again.
         */
        val TAG = MyCollectionFragment::class.simpleName
    }

    private val mViewModel: MyCollectionViewModel by lazy {
        ViewModelProviders.of(this).get(MyCollectionViewModel::class.java)
    }
    private var param1: String? = null
    private var param2: Int? = null
    // Filled in onViewCreated in tab order, so index i must match mTitles[i] and the page at
    // position i.
    private val mFragments: ArrayList<Fragment> = ArrayList()
    private val mTitles = arrayOf("课程", "活动", "案例", "配方", "问题")
    private var mAdapter: MyPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments param2 stays null, and onViewCreated falls back to tab 0.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getInt(ARG_PARAM2)
            mViewModel.mCurrentType = param1
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_collection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each restored page is kept. Otherwise mFragments would hold new instances while the
        // adapter shows the restored ones, and searches would reach pages that are not on screen.
        mFragments.add(restoredPage(0) ?: CollectionCourseFragment.newInstance(mTitles[0]))
        mFragments.add(restoredPage(1) ?: CollectionActivityFragment.newInstance(mTitles[1]))
        mFragments.add(restoredPage(2) ?: CollectionCaseFragment.newInstance(mTitles[2]))
        mFragments.add(restoredPage(3) ?: CollectionFormulaFragment.newInstance(mTitles[3]))
        mFragments.add(restoredPage(4) ?: CollectionProblemFragment.newInstance(mTitles[4]))
        // childFragmentManager makes the pages children of this fragment, which is also where
        // restoredPage looks for them.
        mAdapter = MyPagerAdapter(childFragmentManager)
        requireView().view_pager.adapter = mAdapter
        // A limit of 5 with only 5 pages keeps every page attached whichever tab is current.
        requireView().view_pager.offscreenPageLimit = mTitles.size
        requireView().slide_tab_layout.setViewPager(requireView().view_pager, mTitles)
        requireView().slide_tab_layout.setCurrentTab(param2 ?: 0, true)
        initListener()
    }

    // The tag follows the format FragmentPagerAdapter uses for its items ("android:switcher:" +
    // pager id + ":" + position). For example, page 2 in a pager with id 7 is
    // "android:switcher:7:2".
    private fun restoredPage(position: Int): Fragment? =
        childFragmentManager.findFragmentByTag("android:switcher:${requireView().view_pager.id}:$position")

    private fun initListener() {
        requireView().view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // This position is what the activity's search button passes on to SearchActivity.
            override fun onPageSelected(position: Int) {
                mViewModel.mCurrentPosition = position
            }
        })
    }

    // FragmentPagerAdapter calls getItem only when no fragment with the position's tag exists yet,
    // so restored pages are not requested again.
    private inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getPageTitle(position: Int): CharSequence {
            return mTitles[position]
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }
    }

    // Every page must implement SearchHistoryInterface, or the cast throws ClassCastException. The
    // view model fields are written before each page is told to search.
    override fun doSearchData(searchText: String) {
        mFragments.forEach { fragment ->
            mViewModel.courseSearchText = searchText
            mViewModel.activitiesSearchText = searchText
            mViewModel.caseSearchText = searchText
            mViewModel.formulaSearchText = searchText
            mViewModel.questionAnswerSearchText = searchText
            (fragment as SearchHistoryInterface).doSearchData(searchText)
        }
    }
}
