/*
 * Shows a list of search results for one search type in a RecyclerView. SearchResultFragment
 * implements SearchHistoryInterface, so whoever holds it can pass search text in through
 * doSearchData. The rows are SearchHistoryDto entries in a list shared with SearchResultAdapter.
 * onViewCreated builds the adapter before attaching its listener.
 */
package com.raldeto.ufs.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.ui.search.adapter.SearchResultAdapter
import com.raldeto.ufs.ui.search.dto.SearchHistoryDto

private const val ARG_PARAM = "SearchType"

class SearchResultFragment : BaseFragment(), SearchHistoryInterface {

    companion object {
        @JvmStatic
        fun newInstance(searchType: String) =
            SearchResultFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM, searchType)
                }
            }

        val TAG = SearchResultFragment::class.simpleName
    }

    private lateinit var manager: LinearLayoutManager
    private lateinit var searchResultAdapter: SearchResultAdapter
    /**
     * Null until onCreate reads it from the arguments that newInstance set.
     */
    private var searchType: String? = null
    /**
     * Shared by reference with SearchResultAdapter, so notifyDataSetChanged is enough to show
     * changes made to it.
     */
    private val mSearchHistoryData = mutableListOf<SearchHistoryDto>()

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
        return inflater.inflate(R.layout.fragment_search_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapter()
        initListener()
    }

    private fun initAdapter() {
        manager = LinearLayoutManager(activity)
        // Safe to unwrap because this runs from onViewCreated, after the layout has been inflated.
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recycler_view_result)
        recyclerView.layoutManager = manager

        // Ten default SearchHistoryDto entries are added before the adapter is built when the list
        // is empty, so the list starts with ten rows.
        if (mSearchHistoryData.isEmpty()) {
            for (index in 1..10) {
                mSearchHistoryData.add(SearchHistoryDto())
            }
        }
        searchResultAdapter = SearchResultAdapter(mSearchHistoryData)
        view!!.findViewById<RecyclerView>(R.id.recycler_view_result).adapter =
            searchResultAdapter
    }

    private fun initListener() {
        searchResultAdapter.setOnItemClickListener { adapter, view, position ->

        }
    }

    /**
     * Needs onViewCreated to have run first, because searchResultAdapter is lateinit and touching
     * it earlier throws UninitializedPropertyAccessException. Each call adds ten entries to the
     * list: after setup it holds 10, and after two calls it holds 30.
     */
    override fun doSearchData(searchText: String) {
        for (index in 1..10) {
            mSearchHistoryData.add(SearchHistoryDto())
        }
        searchResultAdapter.notifyDataSetChanged()
    }
}
