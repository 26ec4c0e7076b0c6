package com.raldeto.ufs.ability

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.raldeto.ufs.R
import com.raldeto.ufs.ServerTest
import com.raldeto.ufs.ui.ability.detail.AbilityCenterDetailActivity
import com.raldeto.ufs.ui.ability.detail.AbilityDetailsActivity
import com.raldeto.ufs.ui.ability.person.PersonalAbilityActivity
import com.raldeto.ufs.ui.ability.person.PersonalAbilityDetailActivity
import com.raldeto.ufs.ui.ability.team.TeamAbilityActivity
import com.raldeto.ufs.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The ability tab's jobs (F1-F4), from the main screen's ability tab on. */
@RunWith(RobolectricTestRunner::class)
class AbilityJobsTest : ServerTest() {
    private fun abilityTab(account: String = "sales01", password: String = "ufs123"): MainActivity {
        login(account, password)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.click(R.id.tab_ability)
        idle()
        return main
    }

    private fun soap(method: String) = requests("WebAPP.asmx").filter { it["body"].asString.contains("<$method ") }

    @Test
    fun overviewShowsTheUsersSkillData() {
        val main = abilityTab()
        assertEquals("胜任力数:5", main.findViewById<TextView>(R.id.ability_tv_competency).text.toString())
        assertEquals("被评估次数:5", main.findViewById<TextView>(R.id.ability_tv_evaluation).text.toString())
        assertTrue(soap("GetUserSkillData").single()["body"].asString.contains("{\"userCode\":\"sales01\"}"))
    }

    @Test
    fun detailsOpenAtTheTappedSkill() {
        val main = abilityTab()
        main.click(R.id.text_detail)
        val detail = main.next(AbilityCenterDetailActivity::class.java)
        // the gap ranking tab: the widest gap first, a tap shows its scores
        val tabs = detail.findViewById<ViewGroup>(R.id.segment_tab_layout)
        tabs.getChildAt(1).performClick()
        assertEquals(View.GONE, detail.findViewById<View>(R.id.ability_recycler_view).visibility)
        detail.findViewById<RecyclerView>(R.id.recycler_view).clickRow(0)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        assertEquals("客户管理", popup.findViewById<TextView>(R.id.tv_title).text.toString())
        tabs.getChildAt(0).performClick()
        detail.findViewById<RecyclerView>(R.id.ability_recycler_view).clickRow(0)
        val pages = detail.next(AbilityDetailsActivity::class.java)
        idle()
        assertEquals(1, pages.findViewById<ViewPager>(R.id.view_page).adapter!!.count)
    }

    @Test
    fun subordinatesAbilitiesComeFromTheirCodes() {
        val main = abilityTab("leader01", "leader123")
        main.click(R.id.constraint_layout_person)
        val list = main.next(PersonalAbilityActivity::class.java)
        idle()
        assertTrue(soap("GetUserCode").single()["body"].asString.contains("{\"userCode\":\"leader01\"}"))
        assertEquals(1, requests("authapi/user/competency").size)
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(2, rows.adapter!!.itemCount)
        rows.clickRow(1)
        val person = list.next(PersonalAbilityDetailActivity::class.java)
        idle()
        assertTrue(soap("GetUserSkillData").last()["body"].asString.contains("{\"userCode\":\"u1004\"}"))
        assertEquals("胜任力数:5", person.findViewById<TextView>(R.id.ability_tv_competency).text.toString())
    }

    @Test
    fun teamAbilityFollowsTheChosenFilter() {
        val main = abilityTab("leader01", "leader123")
        main.click(R.id.constraint_layout_team)
        val team = main.next(TeamAbilityActivity::class.java)
        team.click(R.id.btn_position)
        idle()
        assertEquals(1, soap("GetSelInfo").size)
        // the positions, after the "all" entry: 销售代表 (id 1)
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_level_3).clickRow(1)
        idle()
        assertTrue(soap("GetTeamData").single()["body"].asString.contains("{\"userCode\":\"leader01\",\"asmId\":1}"))
        assertEquals(View.GONE, team.findViewById<View>(R.id.tv_hint_filter).visibility)
        assertEquals(View.VISIBLE, team.findViewById<View>(R.id.radar_chart_view).visibility)
    }
}
