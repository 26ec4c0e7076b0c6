/*
 * Shows activities in a two-column grid inside a parent fragment that switches between collection
 * and search modes, and opens an item's detail screen when it is tapped. Paging goes through a
 * LoadMoreHelper that is rebuilt for each new view. Its listener asks the view model, shared
 * through the parent fragment, for a page by number. The results come back through
 * mActivitiesListLiveData and are passed to the helper's process. Reloads start with invalidate
 * after view setup, on a search and on visibility changes, depending on mCurrentType.
 */
package com.raldeto.ufs.ui.user.collection

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldeto.ufs.LoadMoreHelper
import com.raldeto.ufs.OnLoadMoreListener
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.ui.community.activities.ActivitiesAdapter
import com.raldeto.ufs.ui.community.activities.ActivitiesDetailActivity
import com.raldeto.ufs.ui.community.activities.ActivitiesDto
import com.raldeto.ufs.ui.search.SearchHistoryInterface
import com.raldeto.ufs.widget.SpaceItemDecoration

/**
 * A simple [Fragment] subclass.
 * Use the [CollectionActivityFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
@SuppressLint("InflateParams")
class CollectionActivityFragment : BaseFragment(), SearchHistoryInterface {
    private var param1: String? = null

    /**
     * Scoped to the parent fragment, so the search text and mode are shared with it; with no
     * parent this is null and every view model call below does nothing.
     */
    private val mViewModel: MyCollectionViewModel? by lazy {
        parentFragment?.run {
            ViewModelProviders.of(this)[MyCollectionViewModel::class.java]
        }
    }


    private lateinit var manager: GridLayoutManager

    /**
     * The empty view is inflated with a null root, which is why InflateParams is suppressed; a tap
     * casts the item to ActivitiesDto before opening its detail screen.
     */
    private val adapter: ActivitiesAdapter by lazy {
        ActivitiesAdapter().also {
            it.setEmptyView(
                LayoutInflater.from(context).inflate(R.layout.layout_empty, null)
            )
            it.setOnItemClickListener { adapter, view, position ->
                val item = adapter.data[position]
                ActivitiesDetailActivity.start(this, item as ActivitiesDto)
            }
        }
    }
    /**
     * Rebuilt from each new fragment view in onViewCreated, so it must not be touched before
     * onViewCreated has run.
     */
    private lateinit var mLoadMoreHelper: LoadMoreHelper<ActivitiesDto>

    /**
     * Looks up views through requireView, so it works only once onCreateView has returned a view.
     */
    private fun newLoadMoreHelper(): LoadMoreHelper<ActivitiesDto> = run {
        LoadMoreHelper<ActivitiesDto>(
            requireView().findViewById(R.id.recycler_view),
            requireView().findViewById(R.id.refresh_layout),
            object : OnLoadMoreListener {
                override fun loadMore(currentPage: Int) {
                    mViewModel?.activitiesList(currentPage)
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, param1 stays null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_collection_activity, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // The helper is assigned before the observer is registered, because the observer calls
        // process on it.
        mLoadMoreHelper = newLoadMoreHelper()
        registerViewModel()
        mLoadMoreHelper.invalidate()
    }

    private fun registerViewModel() {
        // Tied to viewLifecycleOwner, so the observer goes away with the view and a recreated view
        // does not stack a second observer.
        mViewModel?.mActivitiesListLiveData?.observe(viewLifecycleOwner) {
            mLoadMoreHelper.process(it)
        }
    }

    private fun initView() {
        // Each new view gets its own manager, decoration and adapter binding.
        manager = GridLayoutManager(this@CollectionActivityFragment.activity, 2)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
            SpaceItemDecoration(
                context!!,
                8f,
                4f,
                2
            )
        )
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }


    override fun doSearchData(searchText: String) {
        // Only a fragment that is visible and marked user-visible reacts; it stores the text in
        // the shared view model and then reloads.
        if (isVisible && userVisibleHint) {
            mViewModel?.activitiesSearchText = searchText
            mLoadMoreHelper.invalidate()
        }
    }

    override fun visibleChanged(visible: Boolean, firstTime: Boolean) {
        super.visibleChanged(visible, firstTime)
        // In Search mode every visibility change reloads, whether the fragment is shown or hidden.
        // In Collection mode only the first one reloads, and any other mode reloads nothing.
        if (mViewModel?.mCurrentType == "Search") {
            mLoadMoreHelper.invalidate()
        } else if (mViewModel?.mCurrentType == "Collection" && firstTime)
            mLoadMoreHelper.invalidate()
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment CollectionActivityFragment.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            CollectionActivityFragment().apply {
                // Stored under ARG_PARAM1 so onCreate can read it back into param1.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }


}
