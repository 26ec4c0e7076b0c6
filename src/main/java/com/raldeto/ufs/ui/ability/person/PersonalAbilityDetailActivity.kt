/*
 * Shows one person's competency summary: the header comes from the AbilityPersonDto passed in the
 * Intent, and the rest comes from PersonalAbilityDetailViewModel. onCreate registers an observer,
 * then asks the view model to load by login; on a SUCCESS result the observer stores the payload
 * in the view model's userSkillData, and setAbilityData renders it. Clicks on the detail text or
 * the radar chart open AbilityCenterDetailActivity with whatever userSkillData holds at that
 * moment.
 */
package com.raldeto.ufs.ui.ability.person

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.lib.widget.TitleView
import com.raldeto.ufs.ui.ability.RadarChartView
import com.raldeto.ufs.ui.ability.detail.AbilityCenterDetailActivity
import com.raldeto.ufs.utils.PopWindowManageImpl

class PersonalAbilityDetailActivity : BaseActivity(), View.OnClickListener {


    private val mViewModel by lazy {
        ViewModelProviders.of(this)[PersonalAbilityDetailViewModel::class.java]
    }

    /**
     * Read once from the extra that start writes under the same key.
     */
    private val mPersonDto by lazy {
        intent.getParcelableExtra<AbilityPersonDto>("AbilityPersonDto")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_ability_detail)
        // Registered before the load request at the end of onCreate so the reply has an observer;
        // userSkillData must be set before setAbilityData because that method reads only from the
        // view model.
        mViewModel.abilityCenterLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                mViewModel.userSkillData = it.t
                setAbilityData()
            }
        })

        findViewById<TextView>(R.id.text_detail).setOnClickListener(this)

        findViewById<TitleView>(R.id.title_view).setRightTextListener(View.OnClickListener {
            PopWindowManageImpl(this, findViewById(R.id.title_view))
        })

        findViewById<TitleView>(R.id.title_view)
                .setTitleText("${mPersonDto.nickName}的胜任力")

        GlideApp.with(this)
                .load(mPersonDto.face)
                .placeholder(R.drawable.icon_user_placeholder)
                .circleCrop()
                .into(findViewById<ImageView>(R.id.ability_iv_photo))

        val nickName =
                String.format(getString(R.string.user_name_merge), mPersonDto?.nickName, mPersonDto?.login)
        findViewById<TextView>(R.id.ability_tv_name).text = Html.fromHtml(nickName)
        // Uses the login, not the nickname, as the request key.
        mViewModel.abilityCenterData(mPersonDto.login)
    }

    private fun setAbilityData() {
        val userSkillData = mViewModel.userSkillData
        val userInfo = userSkillData?.userInfo?.takeIf { it.isNotEmpty() }
        // Only the first userInfo entry is shown; a missing or empty list prints "null".
        findViewById<TextView>(R.id.ability_tv_competency).text =
                "胜任力数:${userInfo?.get(0)?.skillCount}"
        findViewById<TextView>(R.id.ability_tv_evaluation).text =
                "被评估次数:${userInfo?.get(0)?.assessmentCount}"
        // When userInfo is missing or empty the chain yields null, so this branch shows today's
        // date instead of a stored one.
        if (userInfo?.get(0)?.date.isNullOrEmpty()) {
            findViewById<TextView>(R.id.text_time).text =
                    "更新时间: ${TimeUtils.format(
                            System.currentTimeMillis(),
                            "yyyy-MM-dd"
                    )}"
        } else {
            // The stored date is a numeric string converted with toLong and passed to
            // TimeUtils.formatSecond.
            findViewById<TextView>(R.id.text_time).text =

                    "更新时间:${userInfo?.get(0)?.date?.toLong()
                            ?.let { TimeUtils.formatSecond(it, "yyyy-MM-dd") }}"
        }


        val list = userSkillData?.radarData
        findViewById<RadarChartView>(R.id.radar_chart_view).setRadarData(list)
        // Set again on each successful load; the listener is this activity's onClick.
        findViewById<RadarChartView>(R.id.radar_chart_view).setOnClickListener(this)

    }


    companion object {
        fun start(context: Context?, personDto: AbilityPersonDto) {
            val intent = Intent(context, PersonalAbilityDetailActivity::class.java)
            intent.putExtra("AbilityPersonDto", personDto)
            context?.startActivity(intent)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // userSkillData stays null until the first SUCCESS, so an early click passes null.
            R.id.text_detail, R.id.radar_chart_view -> {
                AbilityCenterDetailActivity.start(this, mViewModel.userSkillData)
            }
            else -> {
            }
        }
    }

}
