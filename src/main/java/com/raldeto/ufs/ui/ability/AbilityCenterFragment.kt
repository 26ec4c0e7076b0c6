/*
 * Shows the user's ability summary: avatar, name, competency and assessment counts, an update time
 * and a radar chart. The fragment lazily gets AbilityCenterViewModel, observes its
 * abilityCenterLiveData once the view exists, and requests data by username the first time it
 * becomes visible or when retry is tapped. A SUCCESS state is stored in the ViewModel's
 * userSkillData and drawn into the views, and the click handler later reads that same field to
 * open the detail screen.
 */
package com.raldeto.ufs.ui.ability

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.ui.ability.detail.AbilityCenterDetailActivity
import com.raldeto.ufs.ui.ability.person.PersonalAbilityActivity
import com.raldeto.ufs.ui.ability.team.TeamAbilityActivity
import com.raldeto.ufs.utils.PopWindowManageImpl

import kotlinx.android.synthetic.main.fragment_ability_center.*

/**
 * 能力中心
 */
class AbilityCenterFragment : BaseFragment(), View.OnClickListener {

    // Scoped to this fragment through ViewModelProviders.of(this), so the loaded userSkillData
    // lives in the ViewModel rather than in the view.
    private val mViewModel by lazy {
        ViewModelProviders.of(this).get(AbilityCenterViewModel::class.java)
    }

    companion object {
        @JvmStatic
        fun newInstance() = AbilityCenterFragment()

        val TAG: String? = AbilityCenterFragment::class.simpleName
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ability_center, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Observing after initView means every state can touch already bound widgets, and
        // viewLifecycleOwner stops delivery once the view is destroyed.
        registerRequest()
    }

    private fun initView() {
        //全景图
        text_detail.setOnClickListener(this)
        constraint_layout_person.setOnClickListener(this)
        constraint_layout_team.setOnClickListener(this)
        btn_retry.setOnClickListener(this)
        title_view.setRightTextListener(View.OnClickListener {
            PopWindowManageImpl(context!!, title_view)
        })
    }

    override fun visibleChanged(visible: Boolean, firstTime: Boolean) {
        super.visibleChanged(visible, firstTime)
        if (visible) {
            // Only the first visible transition sends the request; later ones keep the loaded
            // data, while the avatar and name below refresh on every visible transition. Without a
            // username no request is sent.
            if (firstTime) {
                UserApp.user?.username?.let { mViewModel.abilityCenterData(it) }
            }
            GlideApp.with(this)
                    .load(UserApp.user?.face)
                    .placeholder(R.drawable.icon_user_placeholder)
                    .error(R.drawable.icon_user_placeholder)
                    .circleCrop()
                    .into(ability_iv_photo)

            // The formatted text is parsed as HTML, so markup in the resource or in the names is
            // rendered, and a null nickname or username is formatted as the text null.
            var abilityName = String.format(getString(R.string.user_name_merge), UserApp.user?.nickName, UserApp.user?.username)
            ability_tv_name.text = Html.fromHtml(abilityName)
        }
    }

    private fun registerRequest() {
        mViewModel.abilityCenterLiveData.observe(viewLifecycleOwner, Observer<HttpState<UserSkillData>> {
            when (it.state) {
                HttpStateEnum.LOADING -> {
                    showLoading()
                }
                HttpStateEnum.SUCCESS -> {
                    // Stored before setAbilityData, which reads the ViewModel field rather than
                    // it.t.
                    mViewModel.userSkillData = it.t
                    setAbilityData()
                    dismissLoading()
                    btn_retry.visibility = View.GONE
                }
                HttpStateEnum.ERROR -> {
                    dismissLoading()
                    // The retry button doubles as the error message; tapping it reissues the
                    // request through onClick.
                    btn_retry.text = "加载失败,点击重试"
                    btn_retry.visibility = View.VISIBLE
                }
            }
        })
    }


    private fun setAbilityData() {

        // An empty list becomes null here, so the fields below read null and the labels show the
        // text null instead of throwing on get(0).
        val userInfo: List<UserInfo>? = mViewModel.userSkillData?.userInfo?.takeIf { it.isNotEmpty() }
        ability_tv_competency.text = "胜任力数:" + userInfo?.get(0)?.skillCount
        ability_tv_evaluation.text = "被评估次数:" + userInfo?.get(0)?.assessmentCount
        val date = userInfo?.get(0)?.date
        // With no date the label falls back to today's date; otherwise the string is parsed as a
        // number and formatted with formatSecond.
        if (date.isNullOrEmpty()) {
            text_time.text = "更新时间: " + TimeUtils.format(System.currentTimeMillis(), "yyyy-MM-dd")
        } else {
            text_time.text = "更新时间:" + userInfo?.get(0)?.date?.toLong()?.let { TimeUtils.formatSecond(it, "yyyy-MM-dd") }
        }
        val radarData = mViewModel.userSkillData?.radarData
        radar_chart_view.setRadarData(radarData)
        // The chart becomes clickable only after a successful load, whereas text_detail is wired
        // in initView and can open the detail screen while userSkillData is still null.
        radar_chart_view.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            //个人能力
            R.id.constraint_layout_person -> {
                PersonalAbilityActivity.start(context)
            }
            //团队能力
            R.id.constraint_layout_team -> {
                TeamAbilityActivity.start(context)
            }
            //能力雷达图,全景图
            R.id.text_detail, R.id.radar_chart_view -> {
                AbilityCenterDetailActivity.start(context, mViewModel.userSkillData)
            }
            //重试
            R.id.btn_retry -> {
                // Same guard as the first load: nothing happens when no username is available.
                UserApp.user?.username?.let { mViewModel.abilityCenterData(it) }
            }
        }
    }
}
