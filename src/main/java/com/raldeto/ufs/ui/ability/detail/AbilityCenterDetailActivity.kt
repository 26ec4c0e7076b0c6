/*
 * Shows the skill data passed in the launching intent under two tabs: a two-column grid of
 * per-skill breakdowns, and a one-column list of score gaps inside view_score_disparity. The
 * intent extra is read once, lazily, and copied into two lists that back three adapters. The tab
 * listener swaps which container is visible and which adapter and layout manager it uses. The last
 * touch X, delivered through touchListener, sets where the popup opens when a gap row is tapped.
 */
package com.raldeto.ufs.ui.ability.detail

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.lib.listener.OnTabSelectListener
import com.raldeto.ufs.lib.tools.DisplayUtil
import com.raldeto.ufs.ui.ability.GapData
import com.raldeto.ufs.ui.ability.PieData
import com.raldeto.ufs.ui.ability.UserSkillData

import kotlinx.android.synthetic.main.ability_activity_center_detail.*

/**
 *能力项明细
 */
class AbilityCenterDetailActivity : BaseActivity(), AbilityTouchEvent {
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var gridLayoutManager: GridLayoutManager
    private var currentPosition = 0//选择的position

    private lateinit var detailAdapter: AbilityCenterDetailAdapter//详情
    private lateinit var scoreAdapter: AbilityCenterScoreAdapter//评分
    private lateinit var disparityAdapter: AbilityScoreDisparityAdapter//评分差距

    private val detailData = ArrayList<PieData>()
    // Shared by scoreAdapter and disparityAdapter, so both show the same gap rows.
    private val scoreData = ArrayList<GapData>()

    private val mTitles = arrayOf("  能力项明细  ", "评分差距排名")

    // Last X coordinate reported through touchListener; read only when a popup is positioned.
    private var x: Float = 0f

    // Evaluated on first access, after the activity has its intent; yields null when no extra was
    // put.
    var mUserSkillData: Lazy<UserSkillData?> = lazy {
        intent.getParcelableExtra<UserSkillData>(USER_SKILL_DATA)
    }

    companion object {

        const val USER_SKILL_DATA = "UserSkillData"
        fun start(context: Context?, userSkillData: UserSkillData?) {
            val intent = Intent(context, AbilityCenterDetailActivity::class.java)
            intent.putExtra(USER_SKILL_DATA, userSkillData)
            // With a null context no activity is started.
            context?.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ability_activity_center_detail)
        // Order matters: initListener dereferences the lateinit adapters built in initData, and
        // both use the views inflated by setContentView.
        initView()
        initData()
        initListener()
    }


    private fun initView() {
        segment_tab_layout.setTabData(mTitles)

        linearLayoutManager = LinearLayoutManager(this)
        // Two spans, so the detail items lay out two per row.
        gridLayoutManager = GridLayoutManager(this, 2)

        ability_recycler_view.layoutManager = gridLayoutManager
    }

    private fun initData() {
        // If the extra or either field is null, the matching list stays empty and its adapter
        // shows no rows.
        val gapData = mUserSkillData.value?.gapData
        val pieData = mUserSkillData.value?.pieData
        gapData?.let {
            scoreData.addAll(it)
        }
        pieData?.let {
            detailData.addAll(it)
        }

        detailAdapter = AbilityCenterDetailAdapter(detailData)
        scoreAdapter = AbilityCenterScoreAdapter(scoreData, true)
        disparityAdapter = AbilityScoreDisparityAdapter(scoreData)

        ability_recycler_view.adapter = detailAdapter

    }


    private fun initListener() {
        segment_tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                currentPosition = position

                when (position) {
                    //能力项明细
                    0 -> {

                        // Restores the grid and detail adapter, undoing nothing tab 1 changed on
                        // this view, since tab 1 only hides it.
                        ability_recycler_view.layoutManager = gridLayoutManager
                        ability_recycler_view.adapter = detailAdapter

                        view_score_disparity.visibility = View.GONE
                        ability_recycler_view.visibility = View.VISIBLE


                    }
                    //评分差距排名
                    1 -> {
                        view_score_disparity.visibility = View.VISIBLE
                        ability_recycler_view.visibility = View.GONE

                        // The gap list uses its own recycler, not ability_recycler_view, so the
                        // grid's adapter is kept.
                        recycler_view.layoutManager = linearLayoutManager
                        recycler_view.adapter = disparityAdapter
                        recycler_view.isNestedScrollingEnabled = false

                    }
                    else -> {
                    }
                }
            }

            override fun onTabReselect(position: Int) {

            }
        })


        //返回
        ib_back.setOnClickListener {
            finish()
        }

        detailAdapter.setOnItemClickListener { _, _, position ->
            mUserSkillData.value?.let {
                // The trailing 0 or 1 tells AbilityDetailsActivity which list the position came
                // from.
                AbilityDetailsActivity.start(this, it, position, 0)
            }
        }
        scoreAdapter.setOnItemClickListener { _, _, position ->
            mUserSkillData.value?.let {
                AbilityDetailsActivity.start(this, it, position, 1)
            }
        }
        disparityAdapter.setOnItemClickListener { _, view, position ->
            val tv = view.findViewById<TextView>(R.id.tv_weight)
            // Elevation exists only from API 21. It lifts the weight label while the popup is
            // open, and the dismiss listener lowers it again.
            if (Build.VERSION.SDK_INT >= 21) {
                tv.elevation = 6f
            }

            val popwin = ScoreAbilityPopwin(this, disparityAdapter.data[position])
            popwin.setOnDismissListener {
                if (Build.VERSION.SDK_INT >= 21) {
                    tv.elevation = 0f
                }
            }
            // The local copy shadows the field so the field keeps the raw touch X. For example,
            // with a 1080px screen, a 480px popup and x = 700, 1080 - 480 - 700 < 0, so x becomes
            // 220 and the popup opens left of the touch.
            var x = this.x
            val screenW = DisplayUtil.getScreenWidthPx(this)
            val screenH = DisplayUtil.getScreenHightPx(this)
            val w = DisplayUtil.dip2px(this, 160F)
            val h = DisplayUtil.dip2px(this, 180F)
            if (screenW - w - x < 0)
                x = x - w
            var location = IntArray(2)
            (view).getLocationOnScreen(location)
            val y: Int
            // Compares the popup height plus a 40dp margin with the room below the row's top edge.
            // With screenH 1920, h 540, top 1500 and 40dp = 120, the result is -240, so y = -660
            // and the popup moves up above the row; otherwise it overlaps the row by 10dp.
            if (screenH - h - location[1] - DisplayUtil.dip2px(this, 40F) < 0)
                y = -h - DisplayUtil.dip2px(this, 40F)
            else
                y = -DisplayUtil.dip2px(this, 10F)
            PopupWindowCompat.showAsDropDown(popwin, view, x.toInt(), y, 0)

        }
    }

    override fun touchListener(event: MotionEvent) {
        // Stores the X exactly as the event reports it; no conversion to screen coordinates is
        // done.
        x = event.x
    }

}
