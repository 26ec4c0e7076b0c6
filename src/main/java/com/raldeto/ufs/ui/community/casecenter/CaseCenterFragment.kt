/*
 * Shows a paged, filterable list of cases whose filter state (selected category, activity and sort
 * tags, plus a search keyword) lives in CaseCenterViewModel. Any filter, search or set-top change
 * ends in mLoadMoreHelper.invalidate(), and the helper asks for pages through getData, which goes
 * to the view model. The results come back through caseListLiveData into the helper's process. The
 * category and activity popups open only after a click sets a request flag and the matching
 * LiveData then reports success. The helper and popups are lazy and read view!!, so they must
 * first be touched only while the fragment has a view.
 */
package com.raldeto.ufs.ui.community.casecenter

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

class CaseCenterFragment : BaseFragment(), OnTouchDismissInterface, SearchHistoryInterface {

    companion object {
        val TAG: String? = CaseCenterFragment::class.simpleName

        fun newInstance(): CaseCenterFragment {
            return CaseCenterFragment().apply { arguments = Bundle() }
        }
    }

    /**
     * Scoped to this fragment, so the selected tags and keyword last as long as it does.
     */
    internal val mViewModel: CaseCenterViewModel by lazy {
        ViewModelProviders.of(this).get(CaseCenterViewModel::class.java)
    }

    private val mAdapter: CaseCenterAdapter by lazy {
        CaseCenterAdapter().also {
            // Each clicked row is cast to CaseDto and passed to the detail screen.
            it.setOnItemClickListener { adapter, _, position -> CaseDetailActivity.start(this, adapter.data[position] as CaseDto) }
        }
    }

    /**
     * The listener forwards the page number the helper asks for, so paging logic stays in the
     * helper and fetching stays in the view model.
     */
    internal val mLoadMoreHelper: LoadMoreHelper<CaseDto> by lazy {
        LoadMoreHelper<CaseDto>(view!!.findViewById(R.id.recycler_view),
                view!!.findViewById(R.id.refresh_layout),
                loadMoreListener = OnLoadMoreListener {
                    getData(it)
                })
    }

    /**
     * Set by a button click and cleared on the first success, so a later success emission does not
     * reopen the popup on its own.
     */
    private var mCategoryRequested = false
    private var mActivitiesTagRequested = false

    /**
     * The label loop scans the selection from the end, skips nulls and stops at the first real
     * tag; an id of -1 is the "all" entry, which resets the label and unselects the button, so [A,
     * null] shows A.
     */
    private val categoryPopwin: TagFilterPopwin by lazy {
        TagFilterPopwin(context!!, hasAll = true,
                postSelectedFun = {
                    mViewModel.selectedCategories = it
                    // the label reflects the last selected tag
                    for (index in it.indices.reversed()) {
                        val tag = it[index] ?: continue
                        if (tag.id == -1L) {
                            view!!.findViewById<TextView>(R.id.tv_all_trench).text = "所有类型"
                            view!!.findViewById<FrameLayout>(R.id.btn_all_trench).isSelected = false
                        } else {
                            view!!.findViewById<TextView>(R.id.tv_all_trench).text = tag.name
                            view!!.findViewById<FrameLayout>(R.id.btn_all_trench).isSelected = true
                        }
                        break
                    }
                    mLoadMoreHelper.invalidate()
                })
    }

    /**
     * Unlike the category loop, this one breaks only on a non-all tag: for [B, all], the all entry
     * first resets the label and the scan then moves on to show B.
     */
    private val activitiesPopwin: TagFilterPopwin by lazy {
        TagFilterPopwin(context!!, hasAll = true,
                postSelectedFun = {
                    mViewModel.selectedActivitiesTags = it
                    for (index in it.indices.reversed()) {
                        val tag = it[index] ?: continue
                        if (tag.id == -1L) {
                            view!!.findViewById<TextView>(R.id.tv_all_activities).text = "所有活动"
                        } else {
                            view!!.findViewById<TextView>(R.id.tv_all_activities).text = tag.name
                            break
                        }
                    }
                    mLoadMoreHelper.invalidate()
                })
    }
    /**
     * Built without hasAll, and its tags come from getSortList rather than a request, so it needs
     * no request flag.
     */
    private val sortPopwin: TagFilterPopwin by lazy {
        TagFilterPopwin(context!!,
                postSelectedFun = {
                    mViewModel.selectedSortTags = it
                    for (index in it.indices.reversed()) {
                        val tag = it[index] ?: continue
                        if (tag.id == -1L) {
                            view!!.findViewById<TextView>(R.id.tv_sort).text = "时间排序"
                        } else {
                            view!!.findViewById<TextView>(R.id.tv_sort).text = tag.name
                            break
                        }
                    }
                    mLoadMoreHelper.invalidate()
                })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_case_center, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel.caseListLiveData.observe(this, Observer {
            mLoadMoreHelper.process(it)
        })
        mViewModel.categoryLiveData.observe(this, Observer {
            checkState(it)
            // it.t!! assumes a successful emission always carries the tag list.
            if (it.state == HttpStateEnum.SUCCESS && mCategoryRequested) {
                mCategoryRequested = false
                categoryPopwin.setData(it.t!!, mViewModel.selectedCategories)
                categoryPopwin.show(view.findViewById(R.id.btn_all_trench))
            }
        })

        mViewModel.activitiesTagLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS && mActivitiesTagRequested) {
                mActivitiesTagRequested = false
                activitiesPopwin.setData(it.t!!, mViewModel.selectedActivitiesTags)
                activitiesPopwin.show(view.findViewById(R.id.btn_all_activities))
            }
        })

        // A successful set-top scrolls to the first row before reloading, so the moved case is
        // seen at once.
        mViewModel.setTopLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                view.findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
                mLoadMoreHelper.invalidate()
            }
        })

        mViewModel.removeLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                mAdapter.apply {
                    data.forEachIndexed { index, caseDto ->
                        if ((caseDto as CaseDto?)?.id == it.t) {
                            remove(index)
                            return@Observer
                        }
                    }
                }
            }
        })

        view.findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        view.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(SpaceItemDecoration(context!!, 8f, 4f, 2))

        view.findViewById<FrameLayout>(R.id.btn_all_trench).setOnClickListener {
            mCategoryRequested = true
            mViewModel.getCategory()
        }
        view.findViewById<FrameLayout>(R.id.btn_all_activities).setOnClickListener {
            mActivitiesTagRequested = true
            mViewModel.getActivitiesTag()
        }
        view.findViewById<FrameLayout>(R.id.btn_sort).setOnClickListener {
            // The sort list is rebuilt on each click and shown with the current selection marked.
            sortPopwin.setData(mViewModel.getSortList(),mViewModel.selectedSortTags)
            sortPopwin.show(view.findViewById(R.id.btn_sort))
        }
    }

    internal fun getData(page: Int) {
        mViewModel.getCaseList(page)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to request code 1938 that carries a CaseDto is handled, and every
        // row with the same id is replaced in place without a reload.
        if (requestCode == 1938 && resultCode == Activity.RESULT_OK) {
            data?.getParcelableExtra<CaseDto>("CaseDto")?.apply {
                mAdapter.data.forEachIndexed { index, caseDto ->
                    if ((caseDto as CaseDto).id == this.id) {
                        mAdapter.setData(index, this)
                    }
                }
            }
        }
    }

    /**
     * Closes at most one popup per call, checked in the order category, activity, sort; true tells
     * the caller that the touch was used up. Reading the lazy popups here creates any that were
     * never shown, so a context is needed.
     */
    override fun dismiss(): Boolean {
        if (categoryPopwin.isShowing) {
            categoryPopwin.dismiss()
            return true
        } else if (activitiesPopwin.isShowing) {
            activitiesPopwin.dismiss()
            return true
        }else if(sortPopwin.isShowing){
            sortPopwin.dismiss()
            return true
        }
        return false
    }

    /**
     * The new keyword is stored before the reload, so the next page requests use it.
     */
    override fun doSearchData(searchText: String) {
        mViewModel.keyword = searchText
        mLoadMoreHelper.invalidate()
    }

    override fun visibleChanged(visible: Boolean, firstTime: Boolean) {
        super.visibleChanged(visible, firstTime)
        // The first load waits until the fragment is first visible rather than running in
        // onViewCreated.
        if (visible && firstTime) {
            mLoadMoreHelper.invalidate()
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // The case id rides on the menu item's intent and defaults to -1 when missing; only
        // menu_out is handled here, and every other item goes to the superclass.
        val caseId = item.intent.getLongExtra("CaseId", -1)
        return when (item.itemId) {
            R.id.menu_out -> {
                mViewModel.caseUnShelve(caseId)
                true
            }
            else ->
                super.onContextItemSelected(item)
        }
    }
}
