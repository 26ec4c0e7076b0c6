/*
 * Runs a search screen whose look and behaviour come from the "SearchType" intent extra, which
 * selects the theme, the hint and the result fragment placed in R.id.frame_layout beside a
 * saved-history fragment and a fuzzy-match fragment. Typing goes through onTextChanged, which
 * swaps between the history and match fragments. Submitting a word through the search button
 * records it in the local search-history table and then hands it to the type's result fragment
 * through doSearchData. showHistoryFragment creates any missing fragments and decides which one is
 * visible, and mSearchHistoryData caches the stored history so submitSearchWord can choose between
 * insert and update.
 */
package com.raldeto.ufs.ui.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.raldeto.ufs.R
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.db.DataBaseUtil
import com.raldeto.ufs.lib.utils.InputTools
import com.raldeto.ufs.lib.widget.ClearEditText
import com.raldeto.ufs.ui.ability.person.PersonalAbilityFragment
import com.raldeto.ufs.ui.coach.subordinate.CoachSubordinateFragment
import com.raldeto.ufs.ui.community.activities.ActivitiesFragment
import com.raldeto.ufs.ui.community.casecenter.CaseCenterFragment
import com.raldeto.ufs.ui.community.formula.FormulaFragment
import com.raldeto.ufs.ui.community.questionanswer.QuestionAnswerFragment
import com.raldeto.ufs.ui.course.CourseFragment
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.ui.search.dto.SearchHistoryDto
import com.raldeto.ufs.ui.user.MyStudyRecordFragment
import com.raldeto.ufs.ui.user.collection.MyCollectionFragment
import com.raldeto.ufs.ui.user.collection.MyCollectionViewModel
import com.raldeto.ufs.widget.add
import com.raldeto.ufs.widget.toast
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Implements TextWatcher itself so the search field can register the activity directly as its text
 * listener.
 */
class SearchActivity : BaseActivity(), TextWatcher {

    /**
     * Read once from the intent on first use. If the extra is absent or unrecognised, no
     * when-branch below matches, so no theme, hint or result fragment is set up.
     */
    private val searchType by lazy { intent.getStringExtra("SearchType") }
    /**
     * Defaults to 0 when the extra is missing, for example when launched through the two-argument
     * start. It is only forwarded to MyCollectionFragment in the "collection" branch.
     */
    private val position by lazy { intent.getIntExtra("Position", 0) }
    /**
     * In-memory copy of the user's stored history rows for the current search type;
     * submitSearchWord looks up an existing entry here by text and updates that exact object.
     */
    private val mSearchHistoryData = mutableListOf<SearchHistoryDto>()
    /**
     * Obtained lazily with the activity as the owner. Its mCurrentType is set to "Search" when the
     * collection, subordinate or ability fragment is first created.
     */
    private val mViewModel: MyCollectionViewModel by lazy { ViewModelProviders.of(this).get(MyCollectionViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and setContentView, so the inflated layout
        // picks up the type-specific style.
        setTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        // This type gets AppTheme_White in setTheme, so the back icon, the search button text
        // colour and the field background are switched to the black, text-one and grey-rect
        // resources.
        if (searchType == "ability_subordinate"){
            findViewById<ImageButton>(R.id.ib_back).setImageResource(R.drawable.icon_back_black)
            findViewById<TextView>(R.id.ib_search).setTextColor(ContextCompat.getColor(this,R.color.color_text_one))
            findViewById<ClearEditText>(R.id.search_view).setBackgroundResource(R.drawable.shape_bg_round_rect_grey)
        }

        // setHint needs the field, so it must come after setContentView.
        setHint()
        // The first call creates the history, match and result fragments in one transaction and
        // leaves only the history list visible.
        showHistoryFragment(SearchHistoryFragment.TAG!!)
        // 返回事件处理
        findViewById<ImageButton>(R.id.ib_back).setOnClickListener {
            // Hides the keyboard and drops focus before closing the screen.
            clearFocus()
            finish()
        }
        // 搜索事件处理
        findViewById<TextView>(R.id.ib_search).setOnClickListener {
            // Focus is cleared first, so the keyboard is gone whether or not the search goes
            // ahead.
            clearFocus()
            findViewById<ClearEditText>(R.id.search_view).text.toString().let {
                // Blank or whitespace-only input shows a toast and submits nothing.
                if (it.trim().isEmpty()) {
                    toast(this, "搜索内容不能为空")
                } else {
                    // The field text is read again and trimmed, so "  tea " is submitted as "tea".
                    findViewById<ClearEditText>(R.id.search_view).text.toString().let {
                        submitSearchWord(it.trim())
                    }
                }
            }
        }
        // 搜索栏获取焦点
        findViewById<ClearEditText>(R.id.search_view).setOnClickListener {
            // clearFocus turns focusability off, so a tap must re-enable it here; otherwise the
            // field could not take focus or bring up the keyboard again.
            requestFocus()
        }
        // Registered after the initial showHistoryFragment call, so setup itself does not trigger
        // the text callbacks.
        findViewById<ClearEditText>(R.id.search_view).addTextChangedListener(this)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Called on every edit, including programmatic setText from doFragmentSearch.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Cast as non-null, so this relies on the match fragment having been added by the
        // showHistoryFragment call in onCreate.
        val matchHistoryFragment: MatchHistoryFragment = supportFragmentManager.findFragmentByTag(MatchHistoryFragment.TAG) as MatchHistoryFragment
        // An emptied field, for example after deleting the last character, returns to the
        // saved-history list.
        if (s.isNullOrEmpty()) {
            showHistoryFragment(SearchHistoryFragment.TAG)
        } else {
            // The switch is skipped while the match list is already visible, which avoids
            // committing a transaction on every keystroke. After a search has shown the result
            // fragment, the next edit brings the match list back.
            if (!matchHistoryFragment.isVisible) {
                showHistoryFragment(MatchHistoryFragment.TAG)
            }
            // Uses the field's current text rather than s, trimmed, so "ab " and "ab" give the
            // same fuzzy query.
            findViewById<ClearEditText>(R.id.search_view).text.toString().let {
                matchHistoryFragment.doSearchResult(it.trim())
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    /**
     * Loads stored history for the current user and search type. The query runs on the io
     * scheduler and its result is delivered on the main thread, and the subscription is handed to
     * mDisposable through the add extension.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        //查询本地历史数据
        DataBaseUtil.appDatabase
            .searchHistoryDao()
            .queryAllHistory(UserApp.user?.userId!!, searchType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Clearing before adding makes the cache mirror the latest query result instead of
                // piling up repeated rows.
                mSearchHistoryData.clear()
                mSearchHistoryData.addAll(it)
            }.add(mDisposable)
    }

    /**
     * Hides the keyboard, then clears focus and turns focusability off, so the field cannot take
     * focus again until requestFocus restores it.
     */
    private fun clearFocus() {
        InputTools.HideKeyboard(findViewById(R.id.search_view))
        findViewById<ClearEditText>(R.id.search_view).clearFocus()
        findViewById<ClearEditText>(R.id.search_view).isFocusable = false
        findViewById<ClearEditText>(R.id.search_view).isFocusableInTouchMode = false
    }

    /**
     * Focusability has to be re-enabled before requestFocus, because a view that is not focusable
     * cannot take focus.
     */
    private fun requestFocus() {
        findViewById<ClearEditText>(R.id.search_view).isFocusable = true
        findViewById<ClearEditText>(R.id.search_view).isFocusableInTouchMode = true
        findViewById<ClearEditText>(R.id.search_view).requestFocus()
        // The keyboard is shown 200 ms later through postDelayed rather than straight after
        // requestFocus.
        findViewById<ClearEditText>(R.id.search_view).postDelayed({
            InputTools.ShowKeyboard(findViewById<ClearEditText>(R.id.search_view))
        }, 200)
    }


    /**
     * 提交搜索结果
     */
    private fun submitSearchWord(searchWord: String) {
        // Guards against empty input; the button path already trims and rejects blanks before
        // calling this.
        if (searchWord.isEmpty()) {
            return
        }
        // -1 marks "no stored entry with this text".
        var tempHistoryPosition = -1

        // Exact, case-sensitive match on searchText, and the first hit wins. With cached texts
        // ["tea", "coffee"], "coffee" gives index 1 and leads to an update, while "Tea" gives -1
        // and leads to an insert.
        for ((index, value) in mSearchHistoryData.withIndex()) {
            if (value.searchText == searchWord) {
                tempHistoryPosition = index
                break
            }
        }

        // Single.just only moves the database write onto the io scheduler. The index was found on
        // the calling thread beforehand, and the search itself does not wait for the write.
        Single.just(searchWord)
            .observeOn(Schedulers.io())
            .subscribe { _ ->
                if (tempHistoryPosition == -1) {
                    //没有历史数据，执行插入操作
                    val historyItem = SearchHistoryDto()
                    // A new row carries the user id, the trimmed text, the current search type and
                    // the current time in milliseconds.
                    historyItem.userId = UserApp.user?.userId
                    historyItem.searchText = searchWord
                    historyItem.searchType = searchType
                    historyItem.searchTime = System.currentTimeMillis()
                    DataBaseUtil.appDatabase.searchHistoryDao().insert(historyItem)
                } else {
                    //有历史数据，执行更新操作
                    mSearchHistoryData[tempHistoryPosition].searchTime = System.currentTimeMillis()
                    DataBaseUtil.appDatabase.searchHistoryDao().update(mSearchHistoryData[tempHistoryPosition])
                }
            }.add(mDisposable)
        // Shows the result fragment and runs the type-specific search right away, independent of
        // the history write.
        doSearchData(searchWord)
    }

    /**
     * 切换搜索历史与模糊匹配历史数据
     */
    private fun showHistoryFragment(currentFragmentTag: String?) {
        // Only the local matching searchType is filled in below; the rest stay null and are
        // ignored by the visibility switch.
        var courseFragment: CourseFragment? = null
        var studyRecordFragment: MyStudyRecordFragment? = null
        var formulaFragment: FormulaFragment? = null
        var collectionFragment: MyCollectionFragment? = null
        var subordinateFragment: CoachSubordinateFragment? = null
        var abilityFragment: PersonalAbilityFragment? = null
        var caseCenterFragment: CaseCenterFragment? = null
        var questionFragment: QuestionAnswerFragment? = null
        var activitiesFragment: ActivitiesFragment? = null

        // Every add, show and hide below goes into this single transaction, committed at the end.
        val fm = supportFragmentManager.beginTransaction()

        var historyFragment = supportFragmentManager.findFragmentByTag(SearchHistoryFragment.TAG) as SearchHistoryFragment?
        if (historyFragment == null) {
            historyFragment = SearchHistoryFragment.newInstance(searchType)
            fm.add(R.id.frame_layout, historyFragment, SearchHistoryFragment.TAG)
        }

        var matchFragment = supportFragmentManager.findFragmentByTag(MatchHistoryFragment.TAG) as MatchHistoryFragment?
        if (matchFragment == null) {
            matchFragment = MatchHistoryFragment.newInstance(searchType)
            fm.add(R.id.frame_layout, matchFragment, MatchHistoryFragment.TAG)
        }

        // The three course types share CourseFragment.TAG but pass different enums: e_course uses
        // SENIOR, offline_course uses OFFLINE and leader_course uses MOGUL.
        when (searchType) {
            "case_center" -> {
                caseCenterFragment = supportFragmentManager.findFragmentByTag(CaseCenterFragment.TAG) as CaseCenterFragment?
                if (caseCenterFragment == null) {
                    caseCenterFragment = CaseCenterFragment.newInstance()
                    fm.add(R.id.frame_layout, caseCenterFragment!!, CaseCenterFragment.TAG)
                }
            }
            "study_record" -> {
                studyRecordFragment = supportFragmentManager.findFragmentByTag(MyStudyRecordFragment.TAG) as MyStudyRecordFragment?
                if (studyRecordFragment == null) {
                    studyRecordFragment = MyStudyRecordFragment.newInstance()
                    fm.add(R.id.frame_layout, studyRecordFragment!!, MyStudyRecordFragment.TAG)
                }
            }
            "formula" -> {
                formulaFragment = supportFragmentManager.findFragmentByTag(FormulaFragment.TAG) as FormulaFragment?
                if (formulaFragment == null) {
                    formulaFragment = FormulaFragment.newInstance()
                    fm.add(R.id.frame_layout, formulaFragment!!, FormulaFragment.TAG)
                }
            }
            "collection" -> {
                collectionFragment = supportFragmentManager.findFragmentByTag(MyCollectionFragment.TAG) as MyCollectionFragment?
                if (collectionFragment == null) {
                    collectionFragment = MyCollectionFragment.newInstance("Search", param2 = position)
                    // mCurrentType is set only when the fragment is first created, not when an
                    // existing one is found by tag.
                    mViewModel.mCurrentType = "Search"
                    fm.add(R.id.frame_layout, collectionFragment!!, MyCollectionFragment.TAG)
                }
            }
            "e_course" -> {
                courseFragment = supportFragmentManager.findFragmentByTag(CourseFragment.TAG) as CourseFragment?
                if (courseFragment == null) {
                    courseFragment = CourseFragment.newInstance(CourseTypeEnum.SENIOR)
                    fm.add(R.id.frame_layout, courseFragment, CourseFragment.TAG)
                }
            }
            "offline_course" -> {
                courseFragment = supportFragmentManager.findFragmentByTag(CourseFragment.TAG) as CourseFragment?
                if (courseFragment == null) {
                    courseFragment = CourseFragment.newInstance(CourseTypeEnum.OFFLINE)
                    fm.add(R.id.frame_layout, courseFragment, CourseFragment.TAG)
                }
            }
            "subordinate" -> {
                subordinateFragment = supportFragmentManager.findFragmentByTag(CoachSubordinateFragment.TAG) as CoachSubordinateFragment?
                if (subordinateFragment == null) {
                    subordinateFragment = CoachSubordinateFragment.newInstance()
                    mViewModel.mCurrentType = "Search"
                    fm.add(R.id.frame_layout, subordinateFragment, CoachSubordinateFragment.TAG)
                }
            }
            "question" -> {
                questionFragment = supportFragmentManager.findFragmentByTag(QuestionAnswerFragment.TAG) as QuestionAnswerFragment?
                if (questionFragment == null) {
                    questionFragment = QuestionAnswerFragment.newInstance()
                    fm.add(R.id.frame_layout, questionFragment, QuestionAnswerFragment.TAG)
                }
            }
            "ability_subordinate" -> {
                abilityFragment = supportFragmentManager.findFragmentByTag(PersonalAbilityFragment.TAG) as PersonalAbilityFragment?
                if (abilityFragment == null) {
                    abilityFragment = PersonalAbilityFragment.newInstance()
                    mViewModel.mCurrentType = "Search"
                    fm.add(R.id.frame_layout, abilityFragment, PersonalAbilityFragment.TAG)
                }
            }
            "leader_course" -> {
                courseFragment = supportFragmentManager.findFragmentByTag(CourseFragment.TAG) as CourseFragment?
                if (courseFragment == null) {
                    courseFragment = CourseFragment.newInstance(CourseTypeEnum.MOGUL)
                    fm.add(R.id.frame_layout, courseFragment, CourseFragment.TAG)
                }
            }
            "activities" -> {
                activitiesFragment = supportFragmentManager.findFragmentByTag(ActivitiesFragment.TAG) as ActivitiesFragment?
                if (activitiesFragment == null) {
                    activitiesFragment = ActivitiesFragment.newInstance()
                    fm.add(R.id.frame_layout, activitiesFragment, ActivitiesFragment.TAG)
                }
            }
        }

        // Three modes: the history tag shows history, the match tag shows the match list, and any
        // other tag (a result fragment's tag from doSearchData) hides both lists and shows the
        // type's result fragment.
        when (currentFragmentTag) {
            SearchHistoryFragment.TAG -> {
                fm.show(historyFragment)
                fm.hide(matchFragment)
                when (searchType) {
                    "case_center" -> {
                        if (caseCenterFragment != null)
                            fm.hide(caseCenterFragment)
                    }
                    "study_record" -> {
                        if (studyRecordFragment != null)
                            fm.hide(studyRecordFragment)
                    }
                    "formula" -> {
                        if (formulaFragment != null)
                            fm.hide(formulaFragment)
                    }
                    "collection" -> {
                        if (collectionFragment != null)
                            fm.hide(collectionFragment)
                    }
                    "offline_course", "e_course", "leader_course" -> {
                        // The three course types are grouped because they share the single
                        // courseFragment local.
                        if (courseFragment != null)
                            fm.hide(courseFragment)
                    }
                    "subordinate" -> {
                        if (subordinateFragment != null)
                            fm.hide(subordinateFragment)
                    }
                    "question" -> {
                        if (questionFragment != null)
                            fm.hide(questionFragment)
                    }
                    "ability_subordinate" -> {
                        if (abilityFragment != null)
                            fm.hide(abilityFragment)
                    }
                    "activities" -> {
                        if (activitiesFragment != null)
                            fm.hide(activitiesFragment)
                    }
                }
            }
            MatchHistoryFragment.TAG -> {
                fm.hide(historyFragment)
                fm.show(matchFragment)
                when (searchType) {
                    "case_center" -> {
                        if (caseCenterFragment != null)
                            fm.hide(caseCenterFragment)
                    }
                    "study_record" -> {
                        if (studyRecordFragment != null)
                            fm.hide(studyRecordFragment)
                    }
                    "formula" -> {
                        if (formulaFragment != null)
                            fm.hide(formulaFragment)
                    }
                    "collection" -> {
                        if (collectionFragment != null)
                            fm.hide(collectionFragment)
                    }
                    "offline_course", "e_course", "leader_course" -> {
                        if (courseFragment != null)
                            fm.hide(courseFragment)
                    }
                    "subordinate" -> {
                        if (subordinateFragment != null)
                            fm.hide(subordinateFragment)
                    }
                    "question" -> {
                        if (questionFragment != null)
                            fm.hide(questionFragment)
                    }
                    "ability_subordinate" -> {
                        if (abilityFragment != null)
                            fm.hide(abilityFragment)
                    }
                    "activities" -> {
                        if (activitiesFragment != null)
                            fm.hide(activitiesFragment)
                    }
                }
            }
            else -> {
                // Reached through doSearchData, which passes the result fragment's own tag.
                fm.hide(historyFragment)
                fm.hide(matchFragment)
                when (searchType) {
                    "case_center" -> {
                        if (caseCenterFragment != null)
                            fm.show(caseCenterFragment)
                    }
                    "study_record" -> {
                        if (studyRecordFragment != null)
                            fm.show(studyRecordFragment)
                    }
                    "formula" -> {
                        if (formulaFragment != null)
                            fm.show(formulaFragment)
                    }
                    "collection" -> {
                        if (collectionFragment != null)
                            fm.show(collectionFragment)
                    }
                    "offline_course", "e_course", "leader_course" -> {
                        if (courseFragment != null)
                            fm.show(courseFragment)
                    }
                    "subordinate" -> {
                        if (subordinateFragment != null)
                            fm.show(subordinateFragment)
                    }
                    "question" -> {
                        if (questionFragment != null)
                            fm.show(questionFragment)
                    }
                    "ability_subordinate" -> {
                        if (abilityFragment != null)
                            fm.show(abilityFragment)
                    }
                    "activities" -> {
                        if (activitiesFragment != null)
                            fm.show(activitiesFragment)
                    }
                }
            }
        }
        // commit schedules the transaction rather than running it immediately, so fragments added
        // here become findable by tag only once it executes.
        fm.commit()
    }

    /**
     * Each branch calls Activity.setTheme(Int), the framework overload taking a style id, not this
     * no-argument method. Unknown types keep the theme from the manifest.
     */
    private fun setTheme() {
        when (searchType) {
            "case_center" -> setTheme(R.style.AppTheme_Amber)
            "offline_course" -> setTheme(R.style.AppTheme_Blue)
            "e_course" -> setTheme(R.style.AppTheme_Orange)
            "study_record" -> setTheme(R.style.AppTheme_Orange)
            "formula" -> setTheme(R.style.AppTheme_Green)
            "collection" -> setTheme(R.style.AppTheme_Orange)
            "subordinate" -> setTheme(R.style.AppTheme_Green)
            "ability_subordinate" -> setTheme(R.style.AppTheme_White)
            "question" -> setTheme(R.style.AppTheme_Blue)
            "leader_course" -> setTheme(R.style.AppTheme_Amber)
            "activities" -> setTheme(R.style.AppTheme_Orange)
        }
    }

    private fun setHint() {
        // Several types share a hint text. Unknown types keep whatever hint the layout defines.
        when (searchType) {
            "case_center" -> findViewById<ClearEditText>(R.id.search_view).hint = "输入案例名称"
            "offline_course", "e_course", "leader_course" -> findViewById<ClearEditText>(R.id.search_view).hint = "输入课程名称"
            "study_record" -> findViewById<ClearEditText>(R.id.search_view).hint = "输入课程名称"
            "activities" -> findViewById<ClearEditText>(R.id.search_view).hint = "输入活动名称"
            "formula", "collection" -> findViewById<ClearEditText>(R.id.search_view).hint = "搜索配方"
            "subordinate" -> findViewById<ClearEditText>(R.id.search_view).hint = "搜索下属"
            "ability_subordinate" -> findViewById<ClearEditText>(R.id.search_view).hint = "搜索下属"
            "question" -> findViewById<ClearEditText>(R.id.search_view).hint = "输入搜索问题"
        }
    }

    /**
     * Public entry that runs a search for a given word. Unlike the search button, it does not
     * record the word in history.
     */
    fun doFragmentSearch(searchWord: String) {
        // setText fires onTextChanged, which switches to the match list and queries it. The
        // doSearchData call below then commits a later transaction that shows the result fragment
        // instead.
        findViewById<ClearEditText>(R.id.search_view).setText(searchWord)
        clearFocus()
        doSearchData(searchWord)
    }

    /**
     * For each known type, it finds the result fragment created by showHistoryFragment, makes it
     * visible through the else branch of the visibility switch, and passes it the word. Unknown
     * types do nothing.
     */
    private fun doSearchData(searchWord: String) {
        when (searchType) {
            "case_center" -> {
                // Non-null cast: this relies on the fragment having been added during onCreate.
                val caseCenterFragment = supportFragmentManager.findFragmentByTag(CaseCenterFragment.TAG) as CaseCenterFragment
                showHistoryFragment(CaseCenterFragment.TAG)
                caseCenterFragment.doSearchData(searchWord)
            }
            "study_record" -> {
                val studyRecordFragment = supportFragmentManager.findFragmentByTag(MyStudyRecordFragment.TAG) as MyStudyRecordFragment
                showHistoryFragment(MyStudyRecordFragment.TAG)
                studyRecordFragment.doSearchData(searchWord)
            }
            "formula" -> {
                val formulaFragment = supportFragmentManager.findFragmentByTag(FormulaFragment.TAG) as FormulaFragment
                showHistoryFragment(FormulaFragment.TAG)
                formulaFragment.doSearchData(searchWord)
            }
            "collection" -> {
                val collectionFragment = supportFragmentManager.findFragmentByTag(MyCollectionFragment.TAG) as MyCollectionFragment
                showHistoryFragment(MyCollectionFragment.TAG)
                collectionFragment.doSearchData(searchWord)
            }
            "offline_course", "e_course", "leader_course" -> {
                val caseCenterFragment = supportFragmentManager.findFragmentByTag(CourseFragment.TAG) as CourseFragment
                showHistoryFragment(CourseFragment.TAG)
                caseCenterFragment.doSearchData(searchWord)
            }
            "subordinate" -> {
                val subordinateFragment = supportFragmentManager.findFragmentByTag(CoachSubordinateFragment.TAG) as CoachSubordinateFragment
                showHistoryFragment(CoachSubordinateFragment.TAG)
                subordinateFragment.doSearchData(searchWord)
            }
            "question" -> {
                val questionFragment = supportFragmentManager.findFragmentByTag(QuestionAnswerFragment.TAG) as QuestionAnswerFragment
                showHistoryFragment(QuestionAnswerFragment.TAG)
                questionFragment.doSearchData(searchWord)
            }
            "ability_subordinate" -> {
                val subordinateFragment = supportFragmentManager.findFragmentByTag(PersonalAbilityFragment.TAG) as PersonalAbilityFragment
                showHistoryFragment(PersonalAbilityFragment.TAG)
                subordinateFragment.doSearchData(searchWord)
            }
            "activities" -> {
                val activitiesFragment = supportFragmentManager.findFragmentByTag(ActivitiesFragment.TAG) as ActivitiesFragment
                showHistoryFragment(ActivitiesFragment.TAG)
                activitiesFragment.doSearchData(searchWord)
            }
        }
    }

    companion object {
        /**
         * Leaves "Position" unset, so position falls back to 0.
         */
        fun start(context: Context, searchType: String) {
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra("SearchType", searchType)
            context.startActivity(intent)
        }

        /**
         * The position is only used when searchType is "collection".
         */
        fun start(context: Context, searchType: String, position: Int) {
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra("SearchType", searchType)
            intent.putExtra("Position", position)
            context.startActivity(intent)
        }
    }
}
