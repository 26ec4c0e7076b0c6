/*
 * The view model loads pages and publishes them on subordinateLiveDate. onViewCreated observes
 * that data and passes each result to mLoadMoreHelper, which fills the list and requests further
 * pages from the view model through its listener. A load starts only through invalidate: when the
 * fragment first becomes visible, or on a search once the view exists. A search stores its text in
 * the view model before invalidating, so the reload has that text available.
 */
package com.raldeto.ufs.ui.coach.subordinate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.LoadMoreHelper
import com.raldeto.ufs.OnLoadMoreListener
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.ui.coach.CoachActivity
import com.raldeto.ufs.ui.community.questionanswer.UserInfoDto
import com.raldeto.ufs.ui.search.SearchHistoryInterface

/**
 * Paged list of the user's subordinates, searchable by nick name; a tap opens that person's
 * coach screen.
 */
class CoachSubordinateFragment : BaseFragment(), SearchHistoryInterface {
    /**
     * Scoped to this fragment, so the view model and its search text outlive view rebuilds but not
     * the fragment itself.
     */
    private val mViewModel: CoachSubordinateViewModel by lazy {
        ViewModelProviders.of(this).get(CoachSubordinateViewModel::class.java)
    }

    private val mAdapter: BaseQuickAdapter<UserInfoDto, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<UserInfoDto, BaseViewHolder>(R.layout.item_coach_subordinate_user, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: UserInfoDto) {
                helper.setText(R.id.tv_subordinate_name, item.nickName)
                // Joins the non-empty parts. For example, division "A", no region and sub-region
                // "C" give "A | C", and all-empty parts give an empty line.
                helper.setText(R.id.tv_subordinate_region,
                        listOf(item.divisionName, item.regionName, item.subRegionName)
                                .filter { !it.isNullOrEmpty() }.joinToString(" | "))
            }
        }.apply {
            // The adapter shows this view whenever the list has no rows.
            setEmptyView(LayoutInflater.from(context).inflate(R.layout.layout_empty, null))
            // The row's UserInfoDto is handed to the coach screen as it stands.
            setOnItemClickListener { adapter, _, position ->
                CoachActivity.start(requireContext(), adapter.data[position] as UserInfoDto)
            }
        }
    }

    /**
     * Lazy because it needs the fragment's view; requireView throws if the view does not exist
     * yet, so first use must come after onCreateView.
     */
    private val mLoadMoreHelper: LoadMoreHelper<UserInfoDto> by lazy {
        LoadMoreHelper<UserInfoDto>(requireView().findViewById(R.id.recycler_view),
                loadMoreListener = OnLoadMoreListener { mViewModel.getUserSubordinateList(it) })
    }

    companion object {
        val TAG: String? = CoachSubordinateFragment::class.simpleName
        fun newInstance(): CoachSubordinateFragment {
            val fragment = CoachSubordinateFragment()
            // An empty Bundle, so arguments are set even though nothing is passed.
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_coach_subordinate_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        // Observing with viewLifecycleOwner ends delivery when the view is destroyed, so a rebuilt
        // view does not gain a second observer.
        mViewModel.subordinateLiveDate.observe(viewLifecycleOwner, Observer {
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
        // The text is stored even when there is no view yet and no reload starts; it stays in the
        // view model for later requests.
        mViewModel.searchText = searchText
        // Without a view, creating mLoadMoreHelper would throw in requireView, so the reload is
        // skipped.
        if (view != null) {
            mLoadMoreHelper.invalidate()
        }
    }
}
