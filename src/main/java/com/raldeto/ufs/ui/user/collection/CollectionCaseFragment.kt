/*
 * Shows case items in a two-column grid, paged through a LoadMoreHelper that requests each page
 * from the parent fragment's MyCollectionViewModel. Pages come back through the view model's
 * mCaseListLiveData and are handed to the helper's process. onViewCreated builds the list, then
 * the helper, then the observer, then calls the helper's invalidate. Search text and visibility
 * changes set the view model's state and call invalidate again.
 */
package com.raldeto.ufs.ui.user.collection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.raldeto.ufs.LoadMoreHelper
import com.raldeto.ufs.OnLoadMoreListener
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.ui.community.casecenter.CaseCenterAdapter
import com.raldeto.ufs.ui.community.casecenter.CaseDetailActivity
import com.raldeto.ufs.ui.community.casecenter.CaseDto
import com.raldeto.ufs.ui.search.SearchHistoryInterface
import com.raldeto.ufs.widget.SpaceItemDecoration

class CollectionCaseFragment : BaseFragment(), SearchHistoryInterface {
    private var param1: String? = null

    /**
     * Scoped to the parent fragment, so sibling tabs share one instance; without a parent this is
     * null and no loading or observing happens.
     */
    internal val mViewModel: MyCollectionViewModel? by lazy {
        parentFragment?.run {
            ViewModelProviders.of(this).get(MyCollectionViewModel::class.java)
        }
    }
    private val adapter: CaseCenterAdapter by lazy {
        CaseCenterAdapter().apply {
            emptyView =
                LayoutInflater.from(this@CollectionCaseFragment.context).inflate(R.layout.layout_empty, null)
            // Casts the tapped item to CaseDto, so the adapter's data must hold only CaseDto
            // items.
            setOnItemClickListener { adapter, _, position ->
                CaseDetailActivity.start(this@CollectionCaseFragment, adapter.data[position] as CaseDto)
            }
        }
    }

    /**
     * Rebuilt from each new fragment view in onViewCreated, so it must not be touched before
     * onViewCreated has run.
     */
    private lateinit var mLoadMoreHelper: LoadMoreHelper<CaseDto>

    /**
     * Reads the fragment's view with !!, so calling this before onCreateView returns a view
     * throws.
     */
    private fun newLoadMoreHelper(): LoadMoreHelper<CaseDto> = run {
        LoadMoreHelper(
            view!!.findViewById<RecyclerView>(R.id.recycler_view),
            view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout),
            object : OnLoadMoreListener {
                override fun loadMore(pageNum: Int) {
                    mViewModel?.caseList(pageNum)
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_collection_case, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        mLoadMoreHelper = newLoadMoreHelper()
        // The helper must be assigned first, because the observer's callback writes into it.
        registerViewModel()
        mLoadMoreHelper.invalidate()

    }

    private fun registerViewModel() {
        // Bound to viewLifecycleOwner, so a recreated view adds a new observer and the old one is
        // dropped with its view.
        mViewModel?.mCaseListLiveData?.observe(viewLifecycleOwner, Observer {
            mLoadMoreHelper.process(it)
        })
    }

    private lateinit var manager: GridLayoutManager

    private fun initView() {
        manager = GridLayoutManager(activity, 2)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = manager
        view!!.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
            SpaceItemDecoration(context!!, 8f, 4f, 2)
        )
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    override fun doSearchData(searchText: String) {
        // Only the tab the user currently sees stores the text and refreshes; hidden tabs ignore
        // the search.
        if (isVisible && userVisibleHint) {
            mViewModel?.caseSearchText = searchText
            mLoadMoreHelper.invalidate()
        }
    }

    override fun visibleChanged(visible: Boolean, firstTime: Boolean) {
        super.visibleChanged(visible, firstTime)
        // In "Search" mode every visibility change refreshes; in "Collection" mode only the first
        // one does; any other mode never refreshes here.
        if (mViewModel?.mCurrentType == "Search") {
            mLoadMoreHelper.invalidate()
        } else if (mViewModel?.mCurrentType == "Collection" &&
            firstTime
        ) {
            mLoadMoreHelper.invalidate()
        }
    }

    companion object {
        /**
         * Puts param1 into the arguments Bundle, which onCreate reads back.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            CollectionCaseFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
