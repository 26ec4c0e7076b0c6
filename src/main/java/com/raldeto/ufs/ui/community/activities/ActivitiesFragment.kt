/*
 * Shows a paged two-column list of activities with three filter popups (state, activity tag, sort)
 * and a search hook. Each of these stores its selection in the view model and then restarts paging
 * through the load-more helper. Data flows from the view model's LiveData observers into
 * LoadMoreHelper, which asks for further pages through getData. The activity-tag popup opens only
 * after an asynchronous tag fetch answers a user tap. Removals, set-to-top results and items
 * edited on the detail screen either patch the adapter in place or reload from the first page.
 */
package com.raldeto.ufs.ui.community.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.raldeto.ufs.LoadMoreHelper
import com.raldeto.ufs.OnLoadMoreListener
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.ui.TagFilterPopwin
import com.raldeto.ufs.ui.search.SearchHistoryInterface
import com.raldeto.ufs.widget.OnTouchDismissInterface
import com.raldeto.ufs.widget.SpaceItemDecoration
import kotlin.jvm.JvmStatic

class ActivitiesFragment : BaseFragment(), OnTouchDismissInterface, SearchHistoryInterface {

    /**
     * Scoped to this fragment, so the view model and its filter selections survive view recreation
     * but not removal of the fragment.
     */
    internal val mViewModel: ActivitiesViewModel by lazy {
        ViewModelProviders.of(this).get(ActivitiesViewModel::class.java)
    }

    /**
     * A tapped row opens the detail screen with that row's item; edits made there come back
     * through onActivityResult.
     */
    private val mAdapter: ActivitiesAdapter by lazy {
        val t = ActivitiesAdapter()
        t.setOnItemClickListener { adapter, view1, position ->
            ActivitiesDetailActivity.start(this, adapter.data[position] as ActivitiesDto)
        }
        t
    }

    /**
     * Holds the view instance the cached helper was built for, so a recreated view gets a new
     * helper bound to its own recycler and refresh layout.
     */
    private var mLoadMoreHelperView: View? = null
    private var mLoadMoreHelperCache: LoadMoreHelper<ActivitiesDto>? = null
    /**
     * Set only by a tap on the activities button and cleared on the first successful tag response.
     * A LiveData redelivery to a new observer therefore finds it false and does not reopen the
     * popup.
     */
    private var mTagRequested = false

    /**
     * Built on first use for each view because it calls requireView(). It must not be touched
     * before onViewCreated, or requireView() throws.
     */
    internal val mLoadMoreHelper: LoadMoreHelper<ActivitiesDto>
        get() {
        val view = requireView()
        // Identity check: the cache is reused only for the same view object, not for an equal one.
        mLoadMoreHelperCache?.takeIf { mLoadMoreHelperView === view }?.let { return it }
        return LoadMoreHelper<ActivitiesDto>(
            recyclerView = view.findViewById(R.id.recycler_view),
            refreshLayout = view.findViewById(R.id.refresh_layout),
            loadMoreListener = object : OnLoadMoreListener {
                override fun loadMore(page: Int) {
                    getData(page)
                }
            }
        ).also {
            mLoadMoreHelperCache = it
            mLoadMoreHelperView = view
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_activities, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are bound to viewLifecycleOwner, so they are dropped when the view is
        // destroyed and re-added in the next onViewCreated.
        mViewModel.activitiesListLiveData.observe(viewLifecycleOwner, Observer {
            mLoadMoreHelper.process(it)
        })
        mViewModel.activitiesTagLiveData.observe(viewLifecycleOwner, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS && mTagRequested) {
                mTagRequested = false
                // Assumes a successful tag response always carries a non-null list.
                activitiesPopwin.setData(it.t!!, mViewModel.selectedActivitiesTags)
                activitiesPopwin.show(requireView().findViewById(R.id.btn_all_activities))
            }
        })
        mViewModel.setTopLiveData.observe(viewLifecycleOwner, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                // After a successful set-to-top, scrolls to the first row and reloads from page
                // one so the moved item shows in its new place.
                requireView().findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
                mLoadMoreHelper.invalidate()
            }
        })
        mViewModel.removeLiveData.observe(viewLifecycleOwner, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                // Matches each row's id against the id carried in the response and removes the
                // matching row locally, without reloading.
                for (i in 0 until mAdapter.data.size) {
                    val tmp = mAdapter.getItem(i)
                    if (tmp?.id == it.t) {
                        mAdapter.remove(i)
                    }
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        // The span count of 2 sets the item spacing for the two-column layout.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
            SpaceItemDecoration(
                requireContext(), space = 8f, verticalSpace = 4f, spanCount = 2
            )
        )
        requireView().findViewById<FrameLayout>(R.id.btn_all_state).setOnClickListener {
            this.statePopwin.setData(mViewModel.getStateList(), mViewModel.selectedStateTags)
            this.statePopwin.show(requireView().findViewById(R.id.btn_all_state))
        }
        // The tap does not open the popup itself; it requests tags, and the tag observer above
        // shows the popup once they arrive.
        requireView().findViewById<FrameLayout>(R.id.btn_all_activities).setOnClickListener {
            mTagRequested = true
            mViewModel.getActivitiesTag()
        }
        requireView().findViewById<FrameLayout>(R.id.btn_sort).setOnClickListener {
            sortPopwin.setData(mViewModel.getSortList(), mViewModel.selectedSortTags)
            sortPopwin.show(requireView().findViewById(R.id.btn_sort))
        }
    }

    internal fun getData(page: Int) {
        mViewModel.getactivitiesList(page)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK for request 1336 with an ActivitiesDto extra is applied. The returned
        // item replaces every row whose id matches.
        if (requestCode == 1336 && resultCode == Activity.RESULT_OK) {
            val it = data?.getParcelableExtra<ActivitiesDto>("ActivitiesDto")
            it?.let {
                for ((i, c) in mAdapter.data.withIndex()) {
                    if (c.id == it.id) {
                        mAdapter.setData(i, it)
                    }
                }
            }
        }
    }

    /**
     * Closes the first showing popup in the order state, activities, sort. Returns true if one was
     * closed and false when none is showing.
     */
    override fun dismiss(): Boolean {
        return if (this.statePopwin.isShowing) {
            this.statePopwin.dismiss()
            true
        } else if (this.activitiesPopwin.isShowing) {
            this.activitiesPopwin.dismiss()
            true
        } else if (this.sortPopwin.isShowing) {
            this.sortPopwin.dismiss()
            true
        } else {
            false
        }
    }

    private val statePopwin: TagFilterPopwin by lazy {
        TagFilterPopwin(context = requireContext(),
            hasAll = true,
            allText = "所有状态",
            postSelectedFun = {
                mViewModel.selectedStateTags = it
                for ((i, tmpTag) in it.withIndex().reversed()) {
                    if (tmpTag == null) {
                        continue
                    }
                    if (tmpTag.id == -1L) {
                        requireView().findViewById<TextView>(R.id.tv_all_state).text = "所有状态"
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_all_state).text = tmpTag.name
                    }
                    break
                }

                mLoadMoreHelper.invalidate()
            }
        )
    }
    private val activitiesPopwin: TagFilterPopwin by lazy {
        TagFilterPopwin(context = requireContext(),
            hasAll = true,
            allText = "所有活动",
            postSelectedFun = {
                mViewModel.selectedActivitiesTags = it
                for ((i, tmpTag) in it.withIndex().reversed()) {
                    if (tmpTag == null) {
                        continue
                    }
                    // Unlike the state popup, the loop only stops on a real tag. For a selection
                    // [tagA, all], the reversed walk first writes the all text, then moves on to
                    // tagA, writes its name and stops.
                    if (tmpTag.id == -1L) {
                        requireView().findViewById<TextView>(R.id.tv_all_activities).text = "所有活动"
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_all_activities).text =
                            tmpTag.name
                        break
                    }
                }
                mLoadMoreHelper.invalidate()
            }
        )
    }

    /**
     * Built without an "all" entry; id -1 still maps to the time-sort label, and as above the loop
     * only breaks on another tag.
     */
    private val sortPopwin: TagFilterPopwin by lazy {
        TagFilterPopwin(context = requireContext(),
            postSelectedFun = {
                mViewModel.selectedSortTags = it
                for ((i, tmpTag) in it.withIndex().reversed()) {
                    if (tmpTag == null) {
                        continue
                    }
                    if (tmpTag.id == -1L) {
                        requireView().findViewById<TextView>(R.id.tv_sort).text = "时间排序"
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_sort).text = tmpTag.name
                        break
                    }
                }
                mLoadMoreHelper.invalidate()
            }
        )
    }

    /**
     * Stores the keyword in the view model, then restarts paging so page one is fetched with it.
     */
    override fun doSearchData(searchText: String) {
        mViewModel.keyword = searchText
        mLoadMoreHelper.invalidate()
    }

    override fun visibleChanged(visible: Boolean, firstTime: Boolean) {
        super.visibleChanged(visible, firstTime)
        // The first load is deferred until the fragment first becomes visible; later visibility
        // changes do not reload.
        if (visible && firstTime) {
            mLoadMoreHelper.invalidate()
        }
    }

    companion object {
        val TAG: String? = ActivitiesFragment::class.simpleName

        @JvmStatic
        fun newInstance() =
            ActivitiesFragment()
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // The menu item's intent carries the activity id under "ActivitiesId", defaulting to -1.
        // Only menu_out is handled here, by unshelving that id; other items go to the superclass.
        val id = item.intent.getLongExtra("ActivitiesId", -1L)
        return when (item.itemId) {
            R.id.menu_out -> {
                mViewModel.activitiesUnShelve(id)
                true
            }
            else -> super.onContextItemSelected(item)
        }
    }


}
