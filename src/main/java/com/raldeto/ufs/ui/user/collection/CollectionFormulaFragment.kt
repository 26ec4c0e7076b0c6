/*
 * Shows a two-column grid of FormulaDto items, paged through a LoadMoreHelper built on this
 * fragment's RecyclerView and SmartRefreshLayout. Data comes from a MyCollectionViewModel scoped
 * to the parent fragment, so fragments under the same parent share its formulaSearchText and
 * mCurrentType. In onViewCreated, initView sets up the list, then the helper is built, then
 * mFormulaListLiveData is observed. The observer and invalidate both need mLoadMoreHelper, so this
 * order matters. Each emitted list goes to the helper's process, and the helper asks for pages
 * through formulaList.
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
import com.raldeto.ufs.ui.community.formula.FormulaAdapter
import com.raldeto.ufs.ui.community.formula.FormulaDetailActivity
import com.raldeto.ufs.ui.community.formula.FormulaDto
import com.raldeto.ufs.ui.search.SearchHistoryInterface
import com.raldeto.ufs.widget.SpaceItemDecoration

class CollectionFormulaFragment : BaseFragment(), SearchHistoryInterface {
    private var param1: String? = null
    private lateinit var manager: GridLayoutManager
    /**
     * Lazy, so the empty view is inflated with the fragment's context on first use in initView. A
     * tapped row is cast to FormulaDto and opened in FormulaDetailActivity from this fragment.
     */
    private val adapter: FormulaAdapter by lazy {
        FormulaAdapter().apply {
            emptyView = LayoutInflater.from(this@CollectionFormulaFragment.context).inflate(R.layout.layout_empty, null)
            setOnItemClickListener { adapter, _, position ->
                FormulaDetailActivity.start(this@CollectionFormulaFragment, adapter.data[position] as FormulaDto)
            }
        }
    }
    /**
     * Rebuilt from each new fragment view in onViewCreated, so it must not be touched before
     * onViewCreated has run.
     */
    private lateinit var mLoadMoreHelper: LoadMoreHelper<FormulaDto>

    /**
     * Looks both views up through requireView, which throws if there is no fragment view. Page
     * requests go to the view model, so if mViewModel is null no page is ever requested.
     */
    private fun newLoadMoreHelper(): LoadMoreHelper<FormulaDto> = run {
        LoadMoreHelper<FormulaDto>(
            this@CollectionFormulaFragment.requireView().findViewById<RecyclerView>(R.id.recycler_view),
            this@CollectionFormulaFragment.requireView()
                .findViewById<SmartRefreshLayout>(R.id.refresh_layout),
            object : OnLoadMoreListener {
                override fun loadMore(page: Int) {
                    mViewModel?.formulaList(page)
                }
            }
        )
    }
    /**
     * Resolved through the parent fragment, so it is null when this fragment has no parent, and
     * every use goes through a safe call.
     */
    internal val mViewModel: MyCollectionViewModel? by lazy {
        parentFragment?.run {
            ViewModelProviders.of(this).get(MyCollectionViewModel::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_collection_formula, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        mLoadMoreHelper = newLoadMoreHelper()

        registerViewModel()
        // Called after the observer is registered, so results of the first load reach the new
        // helper.
        mLoadMoreHelper.invalidate()
    }

    private fun registerViewModel() {
        // Bound to viewLifecycleOwner, so the observer ends with the view, and a recreated view
        // gets a fresh observer feeding its new helper.
        mViewModel?.mFormulaListLiveData?.observe(viewLifecycleOwner, Observer {
            mLoadMoreHelper.process(it)
        })
    }

    private fun initView() {
        manager = GridLayoutManager(activity, 2)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = manager
            addItemDecoration(
                SpaceItemDecoration(
                    requireContext(),
                    space = 8f,
                    verticalSpace = 4f,
                    spanCount = 2
                )
            )
            adapter = this@CollectionFormulaFragment.adapter
        }
    }

    override fun doSearchData(searchText: String) {
        // Only the fragment currently shown takes the search. The text is stored on the shared
        // view model before invalidate, so the helper's page requests run with it.
        if (isVisible && userVisibleHint) {
            mViewModel?.formulaSearchText = searchText
            mLoadMoreHelper.invalidate()
        }
    }

    override fun visibleChanged(
        visible: Boolean,
        firstTime: Boolean
    ) {
        super.visibleChanged(visible, firstTime)
        // While searching, reload on every visibility change; in collection mode only on first display
        if (mViewModel?.mCurrentType == "Search") {
            mLoadMoreHelper.invalidate()
        }
        else if (mViewModel?.mCurrentType ?: null == "Collection" && firstTime) {
            mLoadMoreHelper.invalidate()
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment CollectionFormulaFragment.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            CollectionFormulaFragment().apply {
                // Stored under ARG_PARAM1, the same key onCreate reads back into param1.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
