/*
 * Shows the signed-in user's saved searches for one search type in a RecyclerView, with the rows
 * read through the search-history DAO on the io scheduler and delivered on the main thread.
 * onViewCreated runs its setup steps in a fixed order. The header and footer views and the adapter
 * must exist before the query subscriber and the listeners touch them, because all three are
 * lateinit. Deleting a row, re-stamping a tapped row and clearing the history each run on the io
 * scheduler. Every subscription is added to mDisposable from BaseFragment.
 */
package com.raldeto.ufs.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldeto.ufs.R
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.db.DataBaseUtil
import com.raldeto.ufs.ui.search.adapter.SearchHistoryAdapter
import com.raldeto.ufs.ui.search.dto.SearchHistoryDto
import com.raldeto.ufs.widget.add
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Argument key for the search type; SearchResultFragment uses the same text for its own key.
 */
private const val ARG_PARAM1 = "SearchType"

class SearchHistoryFragment : BaseFragment() {

    companion object {
        /**
         * Puts the search type in the arguments Bundle, which the framework keeps when it
         * recreates the fragment.
         */
        @JvmStatic
        fun newInstance(searchType: String) =
            SearchHistoryFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, searchType)
                }
            }

        val TAG = SearchHistoryFragment::class.simpleName
    }

    private lateinit var manager: LinearLayoutManager
    private lateinit var mHeadView: View
    private lateinit var mFootView: View
    private lateinit var searchHistoryAdapter: SearchHistoryAdapter
    /**
     * Stays null until onCreate reads the arguments; initValue force-unwraps it, so the fragment
     * must be built through newInstance.
     */
    private var searchType: String? = null
    /**
     * The adapter is given this same list instance, so it is changed in place and never
     * reassigned, and click positions index straight into it.
     */
    private val mSearchHistoryData = mutableListOf<SearchHistoryDto>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            searchType = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initHeadView()
        initFootView()
        initAdapter()
        initValue()
        initListener()
    }

    private fun initHeadView() {
        mHeadView =
            LayoutInflater.from(activity).inflate(R.layout.search_history_item_head, null)
    }

    private fun initFootView() {
        mFootView =
            LayoutInflater.from(activity).inflate(R.layout.search_history_item_foot, null)
    }

    private fun initAdapter() {
        manager = LinearLayoutManager(activity)
        // view is non-null here because this runs from onViewCreated, after onCreateView has
        // returned the inflated layout.
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recycler_view_history)
        recyclerView.layoutManager = manager

        searchHistoryAdapter = SearchHistoryAdapter(mSearchHistoryData)
        view!!.findViewById<RecyclerView>(R.id.recycler_view_history).adapter =
            searchHistoryAdapter
    }

    private fun initValue() {
        val coursesDao = DataBaseUtil.appDatabase.searchHistoryDao()
        // Needs a logged-in user and a search type; either being null throws here.
        coursesDao.queryHistoryData(UserApp.user!!.userId, searchType!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Clears and refills the list rather than replacing it, since the adapter keeps a
                // reference to this exact list.
                mSearchHistoryData.clear()
                mSearchHistoryData.addAll(it)
                // Header and footer are removed first so that repeated emissions don't stack
                // copies. They are then added back only when there is at least one row, so an
                // empty history shows neither.
                searchHistoryAdapter.removeAllHeaderView()
                searchHistoryAdapter.removeAllFooterView()
                if (mSearchHistoryData.size != 0) {
                    searchHistoryAdapter.addHeaderView(mHeadView)
                    searchHistoryAdapter.addFooterView(mFootView)
                }
                searchHistoryAdapter.notifyDataSetChanged()
            }
            .add(mDisposable)
    }

    private fun initListener() {
        searchHistoryAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_delete -> {
                    // The click position is used directly as the index into mSearchHistoryData.
                    val itemData = mSearchHistoryData[position] as SearchHistoryDto
                    deleteItem(itemData)
                }
                R.id.tv_history -> {
                    val activity = activity as SearchActivity
                    val itemData = mSearchHistoryData[position] as SearchHistoryDto
                    // Stamps the entry with the current time in milliseconds before saving it. The
                    // save runs asynchronously on io while the search below starts at once.
                    itemData.searchTime = System.currentTimeMillis()
                    updateItem(itemData)
                    // Entries with null text are saved but start no search.
                    itemData.searchText?.let {
                        activity.doFragmentSearch(it)
                    }
                }
            }
        }
        // The footer clears the whole search history
        mFootView.setOnClickListener {
            // The emitted value is ignored; the Single only moves the DAO call onto the io
            // scheduler, off the main thread.
            Single.just("")
                .observeOn(Schedulers.io())
                .subscribe { _ ->
                    DataBaseUtil.appDatabase.searchHistoryDao().deleteAllType()
                }
                .add(mDisposable)
        }
    }

    /**
     * An entry whose id is null is skipped and nothing is deleted.
     */
    private fun deleteItem(searchHistory: SearchHistoryDto) {
        Single.just("")
            .observeOn(Schedulers.io())
            .subscribe { _ ->
                searchHistory.id?.toInt()
                    ?.let {
                        DataBaseUtil.appDatabase.searchHistoryDao().delete(
                            it
                        )
                    }
            }
            .add(mDisposable)
    }

    /**
     * Writes the whole DTO back, including the searchTime set by the tap handler.
     */
    private fun updateItem(searchHistory: SearchHistoryDto) {
        Single.just("")
            .observeOn(Schedulers.io())
            .subscribe { _ ->
                DataBaseUtil.appDatabase.searchHistoryDao().update(
                    searchHistory
                )
            }
            .add(mDisposable)
    }
}
