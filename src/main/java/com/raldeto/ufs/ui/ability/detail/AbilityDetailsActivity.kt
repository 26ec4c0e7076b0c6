/*
 * Shows a skill's details in a swipeable pager with one page per pie entry, opened through start
 * with a UserSkillData parcel, a starting page and a mode. onCreate reads the extras lazily,
 * merges the pie, average and user lists by index into AbilityCenterDetailDto objects, and wires
 * the close button. Pages are built later in onAttachedToWindow: mode 1 makes score pages from the
 * gap list, and any other mode makes detail pages from the merged objects. The adapter only reads
 * mFragments, so that list is filled before the adapter is set on the pager.
 */
package com.raldeto.ufs.ui.ability.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.ui.ability.AvgData
import com.raldeto.ufs.ui.ability.PieData
import com.raldeto.ufs.ui.ability.UserData
import com.raldeto.ufs.ui.ability.UserSkillData
import kotlinx.android.synthetic.main.activity_ability_details.*

class AbilityDetailsActivity : BaseActivity() {

    private val pieDataList: MutableList<PieData> = mutableListOf()
    private val avgDataList: MutableList<AvgData?> = mutableListOf()
    private val userDataList: MutableList<UserData> = mutableListOf()
    // Entry i combines pieDataList[i], avgDataList[i] and userDataList[i].
    private val centerDetailData: MutableList<AbilityCenterDetailDto> = mutableListOf()
    private val mFragments = ArrayList<Fragment>()
    private var mAdapter: AbilityPagerAdapter? = null
    // Extras are read on first use, after the intent is available; a missing Position or Type
    // gives 0.
    private val mUserSkillData: UserSkillData? by lazy { intent.getParcelableExtra<UserSkillData>("UserSkillData") }
    private val mPosition: Int by lazy { intent.getIntExtra("Position", 0) }
    private val mType: Int by lazy { intent.getIntExtra("Type", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ability_details)
        initData()
        initListener()
    }

    // 获取数据,并合并数据
    private fun initData() {
        val pieData = mUserSkillData?.pieData
        val avgData = mUserSkillData?.avgData
        val userData = mUserSkillData?.userData
        if (pieData != null) pieDataList.addAll(pieData)
        if (avgData != null) avgDataList.addAll(avgData)
        if (userData != null) userDataList.addAll(userData)
        // Pie entries drive the loop, and the average and user lists are read at the same index,
        // so they are expected to be at least as long as the pie list.
        var idx = 0
        pieDataList.forEach {
            val bean = AbilityCenterDetailDto()
            bean.avgData = avgDataList[idx]
            bean.userData = userDataList[idx]
            bean.pieData = it
            centerDetailData.add(bean)
            idx++
        }
        // Keeps every page alive, e.g. 4 merged items keep all 4 fragments without recreating them
        // while swiping.
        view_page.offscreenPageLimit = centerDetailData.size
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (mType == 1) {
            val gapData = mUserSkillData?.gapData
            // Score pages are scaled by this range. It stays 1 without gap data, a null bound
            // counts as 0, and low 20 with high 80 gives 60.
            var maxVsot = 1f
            if (gapData != null && gapData.isNotEmpty()) {
                val gapVo = gapData[0]
                val lowValue = gapVo.lowValue?.toFloat() ?: 0f
                maxVsot = (gapVo.highValue?.toFloat() ?: 0f) - lowValue
            }
            // Makes one score page per pie index from the gap entry at the same index; a null
            // entry skips that page, so there can be fewer pages than pie entries.
            for (position in pieDataList.indices) {
                val gapVo = if (gapData != null) gapData[position] else null
                if (gapVo != null) {
                    mFragments.add(AbilityDetailScoreFragment.newInstance(position, gapVo, maxVsot))
                }
            }
        } else {
            for (index in pieDataList.indices) {
                mFragments.add(AbilityDetailsFragment.newInstance(index, centerDetailData[index]))
            }
        }

        mAdapter = AbilityPagerAdapter(supportFragmentManager)
        view_page.pageMargin = 40
        view_page.adapter = mAdapter
        // Jumps without animation to the page the caller chose.
        view_page.setCurrentItem(mPosition, false)

    }

    private fun initListener() {
        btn_close.setOnClickListener {
            finish()
        }
    }

    companion object {
        fun start(
            context: Context,
            userSkillData: UserSkillData,
            position: Int,
            type: Int
        ) {
            val intent = Intent(context, AbilityDetailsActivity::class.java)
            intent.putExtra("UserSkillData", userSkillData)
            intent.putExtra("Position", position)
            intent.putExtra("Type", type)
            context.startActivity(intent)
        }
    }

    // Serves fragments from mFragments in list order, so pager positions equal list indices.
    private inner class AbilityPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }
    }
}
