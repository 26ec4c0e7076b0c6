/*
 * Shows a paged, filterable list of courses of one CourseTypeEnum, read from the fragment
 * arguments. Every change of query (search text, category choice, filter choice, first time
 * visible) stores the new value on mViewModel and calls mLoadMoreHelper.invalidate(), which asks
 * for pages through loadMore and getCourseList. Pages come back on courseListLiveData and are
 * handed to mLoadMoreHelper.process. Tapping the category button fetches categories first, and the
 * category popup opens only when that request succeeds. The lazy helpers call requireView, so the
 * fragment's view must exist before they are first used.
 */
package com.raldeto.ufs.ui.course

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.raldeto.ufs.LoadMoreHelper
import com.raldeto.ufs.OnLoadMoreListener
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.ui.TagFilterPopwin
import com.raldeto.ufs.ui.TagFilterPopwin2
import com.raldeto.ufs.ui.course.detail.CourseDetailActivity
import com.raldeto.ufs.ui.search.SearchHistoryInterface
import com.raldeto.ufs.widget.OnTouchDismissInterface
import com.raldeto.ufs.widget.SpaceItemDecoration

class CourseFragment : BaseFragment(), SearchHistoryInterface, OnTouchDismissInterface {

    companion object {
        val TAG = CourseFragment::class.simpleName

        /**
         * Create instances through this method so that the view model factory finds the enum under
         * the "CourseTypeEnum" key.
         */
        fun newInstance(typeEnum: CourseTypeEnum): CourseFragment {
            val fragment = CourseFragment()
            val bundle = Bundle()
            bundle.putSerializable("CourseTypeEnum", typeEnum)
            fragment.arguments = bundle
            return fragment
        }

    }

    private val mAdapter: CourseAdapter by lazy {
        CourseAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                val dto = adapter.data[position] as CourseDto
                // The detail screen gets its type from the item's own type string, through
                // CourseTypeEnum.check, and not from this fragment's type.
                CourseDetailActivity.start(this@CourseFragment.context!!, CourseTypeEnum.check(dto.type), dto)
            }

            emptyView = LayoutInflater.from(this@CourseFragment.context).inflate(R.layout.layout_empty, null)
        }
    }

    /**
     * The factory runs only when no CourseViewModel is stored yet for this fragment; otherwise the
     * stored one is returned with its selections and keyword.
     */
    internal val mViewModel: CourseViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return CourseViewModel(arguments?.getSerializable("CourseTypeEnum") as CourseTypeEnum) as T
            }
        }).get(CourseViewModel::class.java)
    }

    /**
     * Paging is driven by the helper, and this fragment only turns each requested page number into
     * a view model request.
     */
    internal val mLoadMoreHelper: LoadMoreHelper<CourseDto> by lazy {
        LoadMoreHelper(requireView().findViewById(R.id.recycler_view), requireView().findViewById(R.id.refresh_layout),
                object : OnLoadMoreListener {
                    override fun loadMore(page: Int) {
                        mViewModel.getCourseList(page)
                    }
                })
    }
    //分类
    private val categoryPopwin: TagFilterPopwin by lazy {
        TagFilterPopwin(context!!, true) {
            mViewModel.selectedCategories = it
            // Scans from the last entry back: an entry whose id is -1 sets the text to "全部分类", and
            // the first other non-null entry sets its name and stops. For example, [A(id 3), B(id
            // -1)] leaves A's name; if all entries are null the text stays unchanged.
            loop@for (i in it.lastIndex downTo 0) {
                val dto = it[i]
                if (dto != null) {
                    when {
                        dto.id != -1L -> {
                            requireView().findViewById<TextView>(R.id.tv_category).text = dto.name
                            break@loop
                        }
                        else ->
                            requireView().findViewById<TextView>(R.id.tv_category).text = "全部分类"
                    }
                }
            }
            // Reloads from the first page so that the list matches the new selection.
            mLoadMoreHelper.invalidate()
        }
    }
    //筛选
    private val filterPopwin: TagFilterPopwin2 by lazy {
        TagFilterPopwin2(context!!, mViewModel.getFilter()) {
            mViewModel.selectFilter = it
            mLoadMoreHelper.invalidate()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(SpaceItemDecoration(context!!, 8f, 8f))
        // Observers are bound to viewLifecycleOwner, so they are dropped when the view is
        // destroyed and not added twice when it is re-created.
        mViewModel.courseListLiveData.observe(viewLifecycleOwner, Observer {
            mLoadMoreHelper.process(it)
        })
        mViewModel.categoryLiveData.observe(viewLifecycleOwner, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                // Passes the current selections so that the popup can show them as already chosen.
                categoryPopwin.setData(it.t!!, mViewModel.selectedCategories)
                categoryPopwin.show(requireView().findViewById(R.id.cl_filter_bar))
            }
        })
        requireView().findViewById<TextView>(R.id.tv_category).text = "全部分类"
        requireView().findViewById<FrameLayout>(R.id.btn_category).setOnClickListener {
            mViewModel.getCategory()
        }
        requireView().findViewById<ImageButton>(R.id.btn_filter).setOnClickListener {
            filterPopwin.show(requireView().findViewById(R.id.cl_filter_bar))
        }
    }


    override fun doSearchData(searchText: String) {
        mViewModel.keyword = searchText
        mLoadMoreHelper.invalidate()
    }

    /**
     * The first load waits until the fragment first becomes visible.
     */
    override fun visibleChanged(visible: Boolean, firstTime: Boolean) {
        super.visibleChanged(visible, firstTime)
        if(firstTime){
            mLoadMoreHelper.invalidate()
        }
    }

    /**
     * Closes at most one popup per call, checking the category popup first; returns true only if
     * it closed one. Reading isShowing also builds a popup that has not been built yet.
     */
    override fun dismiss(): Boolean {
        if (categoryPopwin.isShowing) {
            categoryPopwin.dismiss()
            return true
        }
        if (filterPopwin.isShowing) {
            filterPopwin.dismiss()
            return true
        }
        return false
    }

}
