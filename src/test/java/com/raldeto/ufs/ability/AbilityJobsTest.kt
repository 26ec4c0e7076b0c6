/*
 * Runs the ability screens end to end under Robolectric against the stub server. Each test logs in
 * through ServerTest, builds MainActivity, opens the ability tab and walks on with the next, click
 * and clickRow helpers. It then checks both the views and the stub server's request log. SOAP
 * calls are told apart by the method element in their logged body. Tests that need other SOAP
 * answers rewrite XML files in this class's private copy of the data. The copy is made lazily when
 * startServer first reads data, so every edit lands after @Before and before the screen asks.
 */
package com.raldeto.ufs.ability

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.raldeto.ufs.R
import com.raldeto.ufs.ServerTest
import com.raldeto.ufs.ui.ability.detail.AbilityCenterDetailActivity
import com.raldeto.ufs.ui.ability.detail.AbilityDetailsActivity
import com.raldeto.ufs.ui.ability.detail.AbilityDetailsFragment
import com.raldeto.ufs.ui.ability.person.PersonalAbilityActivity
import com.raldeto.ufs.ui.ability.person.PersonalAbilityDetailActivity
import com.raldeto.ufs.ui.ability.person.PersonalAbilityFragment
import com.raldeto.ufs.ui.ability.team.TeamAbilityActivity
import com.raldeto.ufs.ui.search.SearchActivity
import com.raldeto.ufs.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.nio.file.Path

/** The ability tab's jobs (F1-F4), from the main screen's ability tab on. */
@RunWith(RobolectricTestRunner::class)
class AbilityJobsTest : ServerTest() {
    /**
     * Login comes first, so the token and user that LoginViewModel stores are in place before
     * MainActivity is built. The idle() after the tab click runs what the tab's requests posted to
     * the main looper, so callers can read the filled views at once.
     */
    private fun abilityTab(account: String = "sales01", password: String = "ufs123"): MainActivity {
        login(account, password)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.click(R.id.tab_ability)
        idle()
        return main
    }

    /**
     * Every SOAP call goes to the same WebAPP.asmx path, so the method is matched in the body.
     * createXml writes it as "<Method xmlns=...". The trailing space keeps "<GetUserSkillData "
     * from also matching a longer method name that begins the same way.
     */
    private fun soap(method: String) = requests("WebAPP.asmx").filter { it["body"].asString.contains("<$method ") }

    /** A copy of the stand-in's data: a test may change its SOAP answers, which the stand-in reads at each request. */
    override val data: Path by lazy {
        // super.data is either the seed tree or its copy with the Serve routes. Copying it again
        // gives this test a tree it alone owns, so editXml never writes into stubs/server/data.
        val copy = folder.newFolder("data").toPath()
        val from = super.data
        // Files.walk hands out a directory before the entries inside it. createDirectories
        // therefore always runs before a file is copied into that directory.
        Files.walk(from).forEach { f ->
            val to = copy.resolve(from.relativize(f).toString())
            if (Files.isDirectory(f)) Files.createDirectories(to) else Files.copy(f, to)
        }
        copy
    }

    /**
     * Reads xml/<method>.xml from the private copy, passes its text through edit and writes the
     * result back. It has to run before the screen sends that method, because the stub server
     * reads the file when the request comes in.
     */
    private fun editXml(method: String, edit: (String) -> String) =
        data.resolve("xml/$method.xml").let { Files.write(it, edit(String(Files.readAllBytes(it))).toByteArray()) }

    @Test
    fun overviewShowsTheUsersSkillData() {
        // Both counts come from sales01's GetUserSkillData answer. single() also fails if the tab
        // sent that method more or less than once.
        val main = abilityTab()
        assertEquals("胜任力数:5", main.findViewById<TextView>(R.id.ability_tv_competency).text.toString())
        assertEquals("被评估次数:5", main.findViewById<TextView>(R.id.ability_tv_evaluation).text.toString())
        // The JSON argument shows up unescaped because createXml only replaces &, < and >, and a
        // quote is none of these.
        assertTrue(soap("GetUserSkillData").single()["body"].asString.contains("{\"userCode\":\"sales01\"}"))
    }

    @Test
    fun detailsOpenAtTheTappedSkill() {
        val main = abilityTab()
        main.click(R.id.text_detail)
        val detail = main.next(AbilityCenterDetailActivity::class.java)
        // the gap ranking tab: the widest gap first, a tap shows its scores
        val tabs = detail.findViewById<ViewGroup>(R.id.segment_tab_layout)
        // Child 1 of the segment tab layout is the gap ranking; switching to it hides the ability
        // list.
        tabs.getChildAt(1).performClick()
        assertEquals(View.GONE, detail.findViewById<View>(R.id.ability_recycler_view).visibility)
        detail.findViewById<RecyclerView>(R.id.recycler_view).clickRow(0)
        // latestPopupWindow gives the last popup the application showed, here the one opened by
        // tapping ranking row 0.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        assertEquals("客户管理", popup.findViewById<TextView>(R.id.tv_title).text.toString())
        // Goes back to the first segment so that row 0 of the ability list, now shown again, can
        // start the detail pages.
        tabs.getChildAt(0).performClick()
        detail.findViewById<RecyclerView>(R.id.ability_recycler_view).clickRow(0)
        val pages = detail.next(AbilityDetailsActivity::class.java)
        // The pager's adapter is counted only after the looper has run, once the pages' data has
        // arrived.
        idle()
        assertEquals(1, pages.findViewById<ViewPager>(R.id.view_page).adapter!!.count)
    }

    @Test
    fun skillDataWithoutUserInfoShowsTodaysDate() {
        // The regex takes everything from "userInfo":[ up to the first closing bracket. For
        // example "userInfo":[{"name":"x"}] becomes "userInfo":[]. Only the label prefix is
        // checked, so the test passes on any day.
        editXml("GetUserSkillData") { it.replace(Regex("\"userInfo\":\\[[^]]*]"), "\"userInfo\":[]") }
        // leader01 is used because the personal list it opens next has a second row. The edited
        // answer serves every GetUserSkillData request, so the subordinate's detail screen also
        // gets no userInfo.
        val main = abilityTab("leader01", "leader123")
        assertTrue(main.findViewById<TextView>(R.id.text_time).text.startsWith("更新时间: "))
        main.click(R.id.constraint_layout_person)
        val list = main.next(PersonalAbilityActivity::class.java)
        idle()
        list.findViewById<RecyclerView>(R.id.recycler_view).clickRow(1)
        val person = list.next(PersonalAbilityDetailActivity::class.java)
        idle()
        assertTrue(person.findViewById<TextView>(R.id.text_time).text.startsWith("更新时间: "))
    }

    @Test
    fun aSkillDetailWithoutValueStillShows() {
        // Drops only the "value" key of the one detail whose content matches, leaving its
        // "content" in place.
        editXml("GetUserSkillData") { it.replace("\"content\":\"乐于分享\",\"value\":\"4.0\"", "\"content\":\"乐于分享\"") }
        val main = abilityTab()
        main.click(R.id.text_detail)
        val detail = main.next(AbilityCenterDetailActivity::class.java)
        val row = detail.findViewById<RecyclerView>(R.id.ability_recycler_view).row(0)
        assertEquals("同级", row.findViewById<TextView>(R.id.tv_second).text.toString())
        row.performClick()
        val pages = detail.next(AbilityDetailsActivity::class.java)
        idle()
        val page = pages.supportFragmentManager.fragments.filterIsInstance<AbilityDetailsFragment>().single().requireView()
        // Child 1 of the page's linear layout is the second detail line. With no value it still
        // shows its label followed by ": ".
        assertEquals("同级: ", (page.findViewById<ViewGroup>(R.id.linear_layout).getChildAt(1).findViewById<TextView>(R.id.tv_name)).text.toString())
    }

    /** The comparison chart's scale labels stand at the heights its bars are drawn to. */
    @Test
    fun theComparisonChartsBarsLineUpWithItsScale() {
        val main = abilityTab()
        main.click(R.id.text_detail)
        val detail = main.next(AbilityCenterDetailActivity::class.java)
        detail.findViewById<RecyclerView>(R.id.ability_recycler_view).clickRow(0)
        val pages = detail.next(AbilityDetailsActivity::class.java)
        idle()
        val page = pages.supportFragmentManager.fragments.filterIsInstance<AbilityDetailsFragment>().single().requireView()
        val chart = page.findViewById<ViewGroup>(R.id.linear_layout).findViewById<View>(R.id.chart_view)
        // Measuring and laying out at a fixed 1080 x 320 gives the chart known bounds before it is
        // drawn.
        chart.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY))
        chart.layout(0, 0, 1080, 320)
        val labels = mutableMapOf<String, Float>()
        val bars = mutableListOf<RectF>()
        // The Canvas subclass records calls instead of painting. drawText stores each label's
        // vertical centre, its baseline y less half its text height, keyed by text, so a repeated
        // label keeps its last position. drawPath stores each path's bounds as one bar.
        chart.draw(object : Canvas(Bitmap.createBitmap(1080, 320, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, start: Int, end: Int, x: Float, y: Float, paint: Paint) {
                val bounds = Rect().also { paint.getTextBounds(text, start, end, it) }
                labels[text] = y - bounds.height() / 2f
            }
            override fun drawPath(path: android.graphics.Path, paint: Paint) {
                bars += RectF().also { path.computeBounds(it, true) }
            }
        })
        // 4.2, 3.9, 4.0 and 3.8 (user, area, subregion, national): each bar's top where the 0-10 scale puts it
        val zero = labels.getValue("0")
        val ten = labels.getValue("10")
        for ((bar, value) in bars.zip(listOf(4.2f, 3.9f, 4.0f, 3.8f))) {
            // Say "0" is centred at y = 300 and "10" at y = 20. A 4.2 bar's top should then be 300
            // + (20 - 300) * 4.2 / 10 = 182.4, give or take 2 px.
            assertEquals(zero + (ten - zero) * value / 10, bar.top, 2f)
        }
        // zip stops at the shorter list, so this count is what makes sure no fifth bar goes
        // unchecked.
        assertEquals(4, bars.size)
    }

    @Test
    fun subordinatesAbilitiesComeFromTheirCodes() {
        val main = abilityTab("leader01", "leader123")
        main.click(R.id.constraint_layout_person)
        val list = main.next(PersonalAbilityActivity::class.java)
        idle()
        // Opening the personal list asks GetUserCode once with the leader's code, then makes one
        // REST competency request for the codes it got back.
        assertTrue(soap("GetUserCode").single()["body"].asString.contains("{\"userCode\":\"leader01\"}"))
        assertEquals(1, requests("authapi/user/competency").size)
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(2, rows.adapter!!.itemCount)
        rows.clickRow(1)
        val person = list.next(PersonalAbilityDetailActivity::class.java)
        idle()
        // last() is needed because the ability tab already sent GetUserSkillData for leader01. The
        // newest request must be the one for the tapped subordinate.
        assertTrue(soap("GetUserSkillData").last()["body"].asString.contains("{\"userCode\":\"u1004\"}"))
        assertEquals("胜任力数:5", person.findViewById<TextView>(R.id.ability_tv_competency).text.toString())
    }

    @Test
    fun searchSubordinatesByName() {
        val main = abilityTab("leader01", "leader123")
        main.click(R.id.constraint_layout_person)
        val list = main.next(PersonalAbilityActivity::class.java)
        list.click(R.id.ib_right_button)
        val search = list.next(SearchActivity::class.java)
        // Only the view's text is set and no key event is sent, so the search runs only when
        // ib_search is clicked.
        search.findViewById<EditText>(R.id.search_view).setText("赵")
        search.click(R.id.ib_search)
        idle()
        val found = search.supportFragmentManager.fragments.filterIsInstance<PersonalAbilityFragment>().single()
        // The results fragment is found among the search screen's fragments. Exactly one
        // subordinate matches the typed name.
        assertEquals(1, found.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
    }

    @Test
    fun teamAbilityFollowsTheChosenFilter() {
        val main = abilityTab("leader01", "leader123")
        main.click(R.id.constraint_layout_team)
        val team = main.next(TeamAbilityActivity::class.java)
        team.click(R.id.btn_position)
        idle()
        // The first tap on the position button loads the filter choices with one GetSelInfo call
        // and shows them in a popup.
        assertEquals(1, soap("GetSelInfo").size)
        // the positions, after the "all" entry: 销售代表 (id 1)
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_level_3).clickRow(1)
        idle()
        // The chosen position's id goes into GetTeamData's JSON as asmId, next to the leader's
        // code.
        assertTrue(soap("GetTeamData").single()["body"].asString.contains("{\"userCode\":\"leader01\",\"asmId\":1}"))
        assertEquals(View.GONE, team.findViewById<View>(R.id.tv_hint_filter).visibility)
        assertEquals(View.VISIBLE, team.findViewById<View>(R.id.radar_chart_view).visibility)
    }

    @Test
    fun teamFiltersAreAskedForAgainAfterAFailure() {
        // The answer is kept as bytes so the same file can be written back after the failed first
        // attempt.
        val selInfo = Files.readAllBytes(data.resolve("xml/GetSelInfo.xml"))
        Files.delete(data.resolve("xml/GetSelInfo.xml")) // the stand-in answers a SOAP fault
        val main = abilityTab("leader01", "leader123")
        main.click(R.id.constraint_layout_team)
        val team = main.next(TeamAbilityActivity::class.java)
        team.click(R.id.btn_position)
        idle()
        Files.write(data.resolve("xml/GetSelInfo.xml"), selInfo)
        // The second tap must send GetSelInfo again, which shows that a failed load is not kept in
        // place of the choices.
        team.click(R.id.btn_position)
        idle()
        assertEquals(2, soap("GetSelInfo").size)
        // "all" and the two positions
        assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_level_3).adapter!!.itemCount)
    }
}
