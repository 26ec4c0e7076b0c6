/*
 * Drives a paged record list through LoadMoreHelper: the helper asks the view model for a page
 * number, the view model posts the result to studyRecordLiveData, and the observer hands it back
 * to the helper. The search text lives in the view model, so it applies to every later page until
 * the next search. Loading waits for the fragment to be shown, or for a search once the view
 * exists.
 */
package com.raldeto.ufs.ui.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.raldeto.ufs.LoadMoreHelper
import com.raldeto.ufs.OnLoadMoreListener
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.ui.search.SearchHistoryInterface

/**
 * Paged list of the user's course study records; in search it keeps the records whose course
 * name contains the search text.
 */
class MyStudyRecordFragment : BaseFragment(), SearchHistoryInterface {
    private val mViewModel: MyStudyRecordViewModel by lazy {
        ViewModelProviders.of(this).get(MyStudyRecordViewModel::class.java)
    }

    private val mAdapter: MyStudyRecordAdapter by lazy {
        MyStudyRecordAdapter(mutableListOf()).apply {
            // Inflated without a parent; it shows whenever the adapter holds no items.
            setEmptyView(LayoutInflater.from(context).inflate(R.layout.layout_empty, null))
        }
    }

    private lateinit var mLoadMoreHelper: LoadMoreHelper<MyStudyRecordDto>

    companion object {
        val TAG: String? = MyStudyRecordFragment::class.simpleName
        fun newInstance(): MyStudyRecordFragment {
            val fragment = MyStudyRecordFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_study_record_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        // lateinit and created only here; doSearchData checks the view first, so a search before
        // the view exists only stores the text.
        mLoadMoreHelper = LoadMoreHelper<MyStudyRecordDto>(view.findViewById(R.id.recycler_view),
                loadMoreListener = OnLoadMoreListener { mViewModel.getStudyRecordList(it) })
        // Tied to viewLifecycleOwner, so results stop arriving once the view is destroyed.
        mViewModel.studyRecordLiveData.observe(viewLifecycleOwner, Observer {
            mLoadMoreHelper.process(it)
        })
    }

    override fun visibleChanged(visible: Boolean, firstTime: Boolean) {
        super.visibleChanged(visible, firstTime)
        // The first page loads when the fragment is first shown.
        if (visible && firstTime) {
            mLoadMoreHelper.invalidate()
        }
    }

    override fun doSearchData(searchText: String) {
        mViewModel.searchText = searchText
        if (view != null) {
            // Before the view exists, the stored text is used by the first load when the fragment
            // is shown.
            mLoadMoreHelper.invalidate()
        }
    }
}
