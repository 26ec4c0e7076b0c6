/*
 * Shows two pages of approval requests in a ViewPager, pending first and approved second, each an
 * ApproveFragment. Tapping a tab label and swiping the pager both lead to selectUnApprove or
 * selectApproved, so the labels' selected state and the visible page stay matched. Both fragments
 * and the adapter are created lazily, the first time the pager asks for them.
 */
package com.raldeto.ufs.ui.user.approve

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import kotlinx.android.synthetic.main.activity_approve.*

class ApproveActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ApproveActivity::class.java))
        }
    }

    // The two pages differ only in the flag: true for the pending page here, false for the
    // approved page below.
    private val mUnApproveFragment : ApproveFragment by lazy {
        ApproveFragment.newInstance(true)
    }
    private val mApprovedFragment : ApproveFragment by lazy {
        ApproveFragment.newInstance(false)
    }

    private val mAdapter by lazy {
        object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // Any position other than 0 gets the approved page; a count of 2 keeps positions
                // to 0 and 1.
                return if (position == 0) mUnApproveFragment else mApprovedFragment
            }

            override fun getCount(): Int {
                return 2
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approve)
        tv_un_approve.setOnClickListener {
            selectUnApprove()
        }
        tv_approved.setOnClickListener {
            selectApproved()
        }
        view_pager.adapter = mAdapter
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the tab labels in step when the user swipes rather than taps a label.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    selectUnApprove()
                } else if (position == 1) {
                    selectApproved()
                }
            }
        })
        // Starts on the pending page, so exactly one label is selected when the screen first
        // appears.
        selectUnApprove()
    }

    // Sets both labels, so only one is ever selected, then moves the pager to page 0.
    private fun selectUnApprove() {
        tv_un_approve.isSelected = true
        tv_approved.isSelected = false
        view_pager.currentItem = 0
    }

    private fun selectApproved() {
        tv_un_approve.isSelected = false
        tv_approved.isSelected = true
        view_pager.currentItem = 1
    }
}
