/*
 * Loads the current user's search history of one search type from the database, filters it in
 * memory as the user types, and lists the matches. Tapping a match stores a new search time in the
 * database and passes its text to the hosting SearchActivity. The type comes from arguments set by
 * newInstance and read in onCreate. onViewCreated then loads the data, builds the adapter and
 * attaches the listener. History arrives asynchronously, so a search made before the query returns
 * filters an empty list.
 */
package com.raldeto.ufs.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.raldeto.ufs.R
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.db.DataBaseUtil
import com.raldeto.ufs.ui.search.adapter.MatchHistoryAdapter
import com.raldeto.ufs.ui.search.dto.SearchHistoryDto
import com.raldeto.ufs.widget.add
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_match_history.view.*
import java.util.ArrayList

/**
 * Bundle key written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM = "SearchType"

/**
 * 匹配历史记录
 */
class MatchHistoryFragment : BaseFragment() {
    private lateinit var matchHistoryAdapter: MatchHistoryAdapter

    private lateinit var manager: LinearLayoutManager

    /**
     * Stays null if no argument was passed; initData then throws NullPointerException.
     */
    private var searchType: String? = null

    //搜索的全部数据
    private val mSearchHistoryData: MutableList<SearchHistoryDto> = ArrayList()

    //匹配的结果
    private val mMatchHistoryData: MutableList<SearchHistoryDto> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            searchType = it.getString(ARG_PARAM)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_match_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initAdapter()
        initListener()
    }

    private fun initAdapter() {
        manager = LinearLayoutManager(activity)
        requireView().recycler_view_match.layoutManager = manager
        // doSearchResult refills this same list instance in place rather than replacing it, so the
        // adapter keeps showing the current matches.
        matchHistoryAdapter = MatchHistoryAdapter(mMatchHistoryData)
        requireView().recycler_view_match.adapter = matchHistoryAdapter
    }

    private fun initListener() {
        //搜索事件交给外部的activity处理
        matchHistoryAdapter.setOnItemClickListener { _, _, position ->
            val searchActivity: SearchActivity = activity as SearchActivity
            // The position indexes mMatchHistoryData, the list the adapter was built with.
            val dto = mMatchHistoryData[position]
            // The match lists hold the same objects as mSearchHistoryData, so the new time is also
            // visible there.
            dto.searchTime = System.currentTimeMillis()
            updateItem(dto)
            dto.searchText?.let { searchActivity.doFragmentSearch(it) }
        }
    }

    /**
     * 根据我们输入的关键字显示搜索的结果
     * 这里做的是模糊搜索 搜索集合里包含关键字的项
     */
    fun doSearchResult(searchText: String) {
        if (mMatchHistoryData.size != 0) mMatchHistoryData.clear()
        for (item in mSearchHistoryData) {
            // The match is a case-sensitive substring check: "ab" matches "cab" but not "AB", and
            // an empty keyword matches every item. The !! throws if any item has a null
            // searchText.
            if (item.searchText?.contains(searchText)!!) {
                mMatchHistoryData.add(item)
            }
        }
        requireView().tv_match_history.text = searchText
        matchHistoryAdapter.setKeyWord(searchText)
        matchHistoryAdapter.notifyDataSetChanged()
    }

    /**
     * 加载数据库中当前用户该类型的历史记录
     */
    private fun initData() {
        DataBaseUtil.appDatabase.searchHistoryDao().queryHistoryData(
            UserApp.user?.userId ?: throw NullPointerException(),
            searchType ?: throw NullPointerException()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Each emission replaces the whole source list, so it holds only the latest query
                // result.
                if (mSearchHistoryData.size > 0) mSearchHistoryData.clear()
                mSearchHistoryData.addAll(it)
            }.add(mDisposable)
    }

    /**
     * 更新历史记录源中某条记录的更新时间
     */
    private fun updateItem(searchHistory: SearchHistoryDto) {
        // Single.just("") only serves as a trigger, so the DAO update runs on the IO scheduler
        // instead of the main thread.
        Single.just("")
            .observeOn(Schedulers.io())
            .subscribe { _ ->
                DataBaseUtil.appDatabase.searchHistoryDao().update(searchHistory)
            }.add(mDisposable)
    }

    companion object {
        val TAG: String? = MatchHistoryFragment::class.simpleName

        @JvmStatic
        fun newInstance(searchType: String): MatchHistoryFragment {
            val fragment = MatchHistoryFragment()
            val args = Bundle()
            args.putString(ARG_PARAM, searchType)
            fragment.arguments = args
            return fragment
        }
    }
}
