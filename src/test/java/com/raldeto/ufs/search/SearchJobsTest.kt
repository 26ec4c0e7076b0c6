/*
 * Drives the search screen end to end under Robolectric against the server that ServerTest runs.
 * One test opens SearchActivity from each screen that launches it and checks that the typed word
 * reaches either a server request or a filtered list. The other test checks the Room-backed search
 * history. Before each test, realThreads logs in and removes the Rx io and main-thread scheduler
 * handlers, so database work runs on real threads and its results are read after idle() or inside
 * await. The helpers open, search and rows build the screen, submit a word, and read the stored
 * rows for the logged-in user.
 */
package com.raldeto.ufs.search

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.raldeto.ufs.R
import com.raldeto.ufs.ServerTest
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.db.DataBaseUtil
import com.raldeto.ufs.ui.ability.person.AbilityPersonDto
import com.raldeto.ufs.ui.ability.person.PersonalAbilityActivity
import com.raldeto.ufs.ui.ability.person.PersonalAbilityFragment
import com.raldeto.ufs.ui.coach.subordinate.CoachSubordinateActivity
import com.raldeto.ufs.ui.community.activities.ActivitiesActivity
import com.raldeto.ufs.ui.community.casecenter.CaseCenterActivity
import com.raldeto.ufs.ui.community.formula.FormulaActivity
import com.raldeto.ufs.ui.community.questionanswer.QuestionAnswerActivity
import com.raldeto.ufs.ui.course.CourseActivity
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.ui.search.SearchActivity
import com.raldeto.ufs.ui.search.MatchHistoryFragment
import com.raldeto.ufs.ui.search.SearchHistoryFragment
import com.raldeto.ufs.ui.search.dto.SearchHistoryDto
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Search (I1) from the screens that open it. The history lives in Room, whose queries run on its own threads,
 * so io work runs on real threads here and main-thread work waits for idle().
 */
@RunWith(RobolectricTestRunner::class)
class SearchJobsTest : ServerTest() {
    /**
     * Runs before each test. Login comes first so that UserApp.user is set before any screen, or
     * the rows helper, reads its userId.
     */
    @Before
    fun realThreads() {
        login()
        // Passing null restores the default RxJava schedulers in place of any handler installed
        // earlier.
        RxJavaPlugins.setIoSchedulerHandler(null)
        RxAndroidPlugins.setMainThreadSchedulerHandler(null)
    }

    /**
     * Builds SearchActivity from the intent through the whole create, start and resume cycle. It
     * then idles the main looper so work posted during setup has run before the caller looks at
     * the screen.
     */
    private fun open(intent: Intent): SearchActivity {
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        idle()
        return search
    }

    /**
     * Types the word into the search box and taps the search button. Idling lets the main-thread
     * callbacks from the tap run, but io work may still be pending, so callers follow up with
     * await.
     */
    private fun search(screen: SearchActivity, word: String) {
        screen.findViewById<EditText>(R.id.search_view).setText(word)
        screen.findViewById<View>(R.id.ib_search).performClick()
        idle()
    }

    /**
     * Reads the stored history for the logged-in user and one search type straight from the DAO,
     * blocking until the stream's first emission arrives. It throws if no user is logged in.
     */
    private fun rows(type: String): List<SearchHistoryDto> =
        DataBaseUtil.appDatabase.searchHistoryDao().queryAllHistory(UserApp.user!!.userId, type).blockingFirst()

    @Test
    fun eachEntryOpensItsSearchAndTheWordReachesTheResultList() {
        // Builds a CourseActivity intent carrying a course type, so the three course entries below
        // differ only in that extra.
        val course = { type: CourseTypeEnum -> Intent(RuntimeEnvironment.getApplication(), CourseActivity::class.java).putExtra("CourseTypeEnum", type) }
        // Each triple holds the entry screen's intent, the view to tap on it, and the SearchType
        // extra the started search screen must carry. For example, the case-center entry is tapped
        // on btn_search and must pass case_center.
        val entries = listOf(
            Triple(Intent(RuntimeEnvironment.getApplication(), QuestionAnswerActivity::class.java), R.id.tv_search, "question"),
            Triple(Intent(RuntimeEnvironment.getApplication(), FormulaActivity::class.java), R.id.tv_search, "formula"),
            Triple(Intent(RuntimeEnvironment.getApplication(), ActivitiesActivity::class.java), R.id.tv_search, "activities"),
            Triple(Intent(RuntimeEnvironment.getApplication(), CaseCenterActivity::class.java), R.id.btn_search, "case_center"),
            Triple(Intent(RuntimeEnvironment.getApplication(), CoachSubordinateActivity::class.java), R.id.ib_right_button, "subordinate"),
            Triple(Intent(RuntimeEnvironment.getApplication(), PersonalAbilityActivity::class.java), R.id.ib_right_button, "ability_subordinate"),
            Triple(course(CourseTypeEnum.SENIOR), R.id.ib_right_button, "e_course"),
            Triple(course(CourseTypeEnum.MOGUL), R.id.ib_right_button, "leader_course"),
            Triple(course(CourseTypeEnum.OFFLINE), R.id.ib_right_button, "offline_course"))
        for ((intent, button, type) in entries) {
            // The activity class is taken from the intent's component name, so one loop can build
            // every entry screen. The unchecked cast holds because each intent above names an
            // Activity subclass.
            val entry: Activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            idle()
            entry.findViewById<View>(button).performClick()
            // nextStartedActivity returns the intent the tap started, and its SearchType extra
            // must equal the expected type.
            val started = shadowOf(entry).nextStartedActivity
            assertEquals(type, started.getStringExtra("SearchType"))
            // Counts the requests made so far, so the check below looks only at requests sent
            // after this search screen opened.
            val before = requests().size
            val screen = open(started)
            if (type == "ability_subordinate") {
                // this list is filtered on the phone by name
                search(screen, "赵六")
                // Reaches the RecyclerView inside the fragment tagged PersonalAbilityFragment.TAG.
                // The double bang fails the test if that fragment is absent.
                val list = screen.supportFragmentManager.findFragmentByTag(PersonalAbilityFragment.TAG)!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
                // The check is on the list's content rather than on a request: only the one
                // matching person must remain.
                await { (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as AbilityPersonDto).nickName } == listOf("赵六") }
            } else {
                // The word is built from w plus the type, for example wformula, so it cannot match
                // a value that another entry's requests carry.
                search(screen, "w$type")
                // Passes once any later request carries a params value equal to the word, whatever
                // the parameter is called.
                await { requests().drop(before).any { it["params"].asJsonObject.entrySet().any { p -> p.value.asString == "w$type" } } }
            }
        }
    }

    @Test
    fun historyKeepsOneRowPerWordListsTheNewestFirstAndClears() {
        // The formula type names the history bucket that rows reads back below.
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("SearchType", "formula")
        val screen = open(intent)
        search(screen, "酸菜鱼")
        // Awaited because the insert runs on a Room io thread after the tap.
        await { rows("formula").size == 1 }
        // Searching the same word a second time must not add a row, so after the second, different
        // word there are two rows, not three.
        search(screen, "酸菜鱼")
        search(screen, "番茄汤")
        await { rows("formula").size == 2 }
        // rows returns the words in the order they were first searched, whereas the screen lists
        // them newest first.
        await { rows("formula").map { it.searchText } == listOf("酸菜鱼", "番茄汤") }
        // a new search screen lists them, the newest first, with the footer that clears them
        val again = open(intent)
        // The list is read from a freshly opened screen, so what it shows comes from the database
        // and not from the earlier screen's state.
        val history = (again.supportFragmentManager.findFragmentByTag(SearchHistoryFragment.TAG)!!).requireView().findViewById<RecyclerView>(R.id.recycler_view_history)
        val adapter = history.adapter as BaseQuickAdapter<*, *>
        // The adapter fills asynchronously. Its data holds only the two words, because the
        // clearing footer is not part of the data.
        await { adapter.data.size == 2 }
        assertEquals(listOf("番茄汤", "酸菜鱼"), adapter.data.map { (it as SearchHistoryDto).searchText })
        // typing shows the earlier words that contain the text
        again.findViewById<EditText>(R.id.search_view).setText("鱼")
        // Idling lets the text-change handling fill the match list before it is read.
        idle()
        val match = again.supportFragmentManager.findFragmentByTag(MatchHistoryFragment.TAG)!!.requireView().findViewById<RecyclerView>(R.id.recycler_view_match)
        // Only the first word contains the typed character, so the match list must hold that word
        // alone.
        assertEquals(listOf("酸菜鱼"), (match.adapter as BaseQuickAdapter<*, *>).data.map { (it as SearchHistoryDto).searchText })
        // Empties the search box again before the footer of the history list is tapped.
        again.findViewById<EditText>(R.id.search_view).setText("")
        idle()
        (history.findViewHolderForAdapterPosition(adapter.itemCount - 1)!!.itemView as android.view.ViewGroup).getChildAt(0).performClick()
        // Clearing must empty both the stored rows and the shown list. The last adapter position
        // is the footer, and its first child is the view that was tapped.
        await { rows("formula").isEmpty() && adapter.data.isEmpty() }
    }
}
