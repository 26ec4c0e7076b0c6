/*
 * Shows a paged, filterable list of FormulaDto items, with FormulaViewModel holding the filters,
 * keyword and request results as LiveData. Search text, a category or sort choice, a successful
 * pin to top and the first time the fragment becomes visible all update view-model state where
 * needed and then call mLoadMoreHelper.invalidate(). The helper calls getData with a page number,
 * and the rows that come back on formulaListLiveData are handed back to the helper's process. The
 * helper and its views belong to one view instance and must be used only between onCreateView and
 * onDestroyView. Category and sort popups are built lazily and share the view model's selection
 * lists.
 */
package com.raldeto.ufs.ui.community.formula

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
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

class FormulaFragment : BaseFragment(), OnTouchDismissInterface, SearchHistoryInterface {

    /**
     * Scoped to the fragment rather than its view, so selections and the keyword outlive a
     * destroyed and recreated view.
     */
    internal val mViewModel: FormulaViewModel by lazy { ViewModelProviders.of(this).get(FormulaViewModel::class.java) }
    private val mAdapter: FormulaAdapter by lazy {
        FormulaAdapter().apply {
            // An edited item returned by the detail screen is merged back into the list in
            // onActivityResult.
            setOnItemClickListener { adapter, view, position ->
                FormulaDetailActivity.start(this@FormulaFragment, adapter.data[position] as FormulaDto)
            }
        }
    }

    /**
     * Backing field for mLoadMoreHelper; it is nulled in onDestroyView so the next view gets a
     * helper bound to its own RecyclerView and refresh layout.
     */
    private var loadMoreHelper: LoadMoreHelper<FormulaDto>? = null

    internal val mLoadMoreHelper: LoadMoreHelper<FormulaDto>
        get() = loadMoreHelper ?: (
        // Created on first use for each view because it needs the inflated view. requireView() throws if this is first touched
        // before onCreateView returns or after the view is destroyed.
        LoadMoreHelper<FormulaDto>(this.requireView().findViewById(R.id.recycler_view), requireView().findViewById(R.id.refresh_layout),
                OnLoadMoreListener { page ->
                    getData(page)
                })
                ).also { loadMoreHelper = it }

    /**
     * Set only by a tap on the category button, so a categoryLiveData value replayed to a new
     * observer does not open the popup unasked.
     */
    private var mCategoryRequested = false

    private val categoryPopwin: TagFilterPopwin by lazy {
        TagFilterPopwin(context ?: throw NullPointerException(),
                hasAll = true,
                postSelectedFun = { t ->
                    mViewModel.selectedCategories = t
                    loop@ for (i in t.size -1 downTo 0) {
                        val cls = t[i]?:continue@loop
                        if (cls.id == -1L) {
                            requireView().findViewById<TextView>(R.id.tv_all_category).text = "全部类别"
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_all_category).text = cls.name
                        }
                        // Stops at the first non-null entry whatever its id.
                        break@loop
                    }
                    mLoadMoreHelper.invalidate()
                })
    }

    private val sortPopwin: TagFilterPopwin by lazy {
        TagFilterPopwin(context ?: throw NullPointerException(),
                postSelectedFun = { t ->
                    mViewModel.selectedSortTags = t
                    // Only a concrete sort tag stops the scan; the default tag keeps looking at earlier entries
                    loop@for (i in t.size -1 downTo 0) {
                        val sort = t[i] ?: continue@loop
                        if (sort.id == -1L) {
                            requireView().findViewById<TextView>(R.id.tv_sort).text = "时间排序"
                        } else {
                            // For [S, default], index 1 writes the default label, then index 0
                            // overwrites it with S's name and stops, so a concrete tag wins over a
                            // later default.
                            requireView().findViewById<TextView>(R.id.tv_sort).text = sort.name
                            break@loop
                        }
                    }
                    mLoadMoreHelper.invalidate()
                })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_formula, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this reset, the getter would keep returning a helper that holds views from the
        // destroyed layout.
        loadMoreHelper = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner removes these observers with the view, so they are
        // registered again on each onViewCreated without piling up.
        mViewModel.formulaListLiveData.observe(viewLifecycleOwner, Observer {
            mLoadMoreHelper.process(it)
        })

        mViewModel.categoryLiveData.observe(viewLifecycleOwner, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS && mCategoryRequested) {
                // Cleared before showing so a later emission does not reopen the popup; a
                // successful state with null data throws.
                mCategoryRequested = false
                categoryPopwin.setData(it.t ?: throw NullPointerException(), mViewModel.selectedCategories)
                categoryPopwin.show(requireView().findViewById<FrameLayout>(R.id.btn_all_category))
            }
        })
        mViewModel.setTopLiveData.observe(viewLifecycleOwner, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                // After a successful pin, the list is scrolled to the top and then invalidated.
                requireView().findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
                mLoadMoreHelper.invalidate()
            }
        })
        mViewModel.removeLiveData.observe(viewLifecycleOwner, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                // Removes the first row whose id equals the removed id; the break is needed
                // because the range was fixed before removal, so continuing would index past the
                // shortened list.
                for (i in 0 until mAdapter.data.size) {
                    val item = mAdapter.getItem(i)
                    if (item?.id == it.t) {
                        mAdapter.remove(i)
                        break
                    }
                }
            }

        })

        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recycler_view)
                .addItemDecoration(SpaceItemDecoration(context ?: throw NullPointerException(), 8f, 4f, 2))

        requireView().findViewById<FrameLayout>(R.id.btn_all_category).setOnClickListener {
            mCategoryRequested = true
            mViewModel.getCategory()
        }

        requireView().findViewById<FrameLayout>(R.id.btn_sort).setOnClickListener {
            // The sort options come from the view model each time, with no request, and the
            // current selection is passed so it shows as chosen.
            sortPopwin.setData(mViewModel.getSortList(), mViewModel.selectedSortTags)
            sortPopwin.show(requireView().findViewById<FrameLayout>(R.id.btn_sort))
        }

    }

    /**
     * Target of the helper's OnLoadMoreListener; the page number is passed through unchanged.
     */
    internal fun getData(page: Int) {
        mViewModel.getList(page)
    }

    companion object {
        @JvmStatic
        fun newInstance(): FormulaFragment {
            return FormulaFragment()
        }

        val TAG: String? = FormulaFragment::class.simpleName
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every row with the returned item's id is replaced by the returned copy; a null extra
        // changes nothing.
        if (requestCode == 1136 && resultCode == Activity.RESULT_OK) {
            val dto = data?.getParcelableExtra<FormulaDto>("FormulaDto")
            if (dto != null) {
                mAdapter.data.forEachIndexed { index, formulaDto ->
                    if (formulaDto.id == dto.id) {
                        mAdapter.setData(index, dto)
                    }
                }
            }

        }
    }

    /**
     * Returns true when a popup was closed, so the caller knows the touch was used; reading either
     * property builds that popup if it was not built yet.
     */
    override fun dismiss(): Boolean {
        if (categoryPopwin.isShowing) {
            categoryPopwin.dismiss()
            return true
        }
        if (sortPopwin.isShowing) {
            sortPopwin.dismiss()
            return true
        }

        return false
    }

    override fun doSearchData(searchText: String) {
        // The keyword is stored first so that the request triggered by invalidate can read it.
        mViewModel.keyword = searchText
        mLoadMoreHelper.invalidate()
    }

    override fun visibleChanged(visible: Boolean, firstTime: Boolean) {
        super.visibleChanged(visible, firstTime)
        // Only the first time the fragment becomes visible does it invalidate the list here; later
        // visibility changes leave the list as it is.
        if (visible && firstTime) {
            mLoadMoreHelper.invalidate()
        }
    }

}
