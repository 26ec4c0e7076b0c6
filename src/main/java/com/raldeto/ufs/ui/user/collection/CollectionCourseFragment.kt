/*
 * Shows a paged list of courses inside a parent fragment and shares one MyCollectionViewModel with
 * that parent. Once the view exists, the RecyclerView is set up, a LoadMoreHelper is bound to the
 * recycler and refresh layouts, and the view model's course LiveData is fed into that helper.
 * Invalidating the helper asks the view model for a page through getCourseList, and the result
 * comes back through the LiveData. Reloads happen on first display, on search text from the
 * parent, and each time the fragment reappears in search mode.
 */
package com.raldeto.ufs.ui.user.collection

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.raldeto.ufs.LoadMoreHelper
import com.raldeto.ufs.OnLoadMoreListener
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.ui.course.CourseAdapter
import com.raldeto.ufs.ui.course.CourseDto
import com.raldeto.ufs.ui.course.detail.CourseDetailActivity
import com.raldeto.ufs.ui.search.SearchHistoryInterface
import com.raldeto.ufs.widget.SpaceItemDecoration

@SuppressLint("InflateParams")
class CollectionCourseFragment : BaseFragment(), SearchHistoryInterface {
    private var param1: String? = null
    private lateinit var manager: LinearLayoutManager

    /**
     * Scoped to the parent fragment, so the parent and this fragment use the same instance; null
     * when there is no parent.
     */
    private val mViewModel: MyCollectionViewModel? by lazy {
        parentFragment?.run {
            ViewModelProviders.of(this).get(MyCollectionViewModel::class.java)
        }
    }

    /**
     * Built only when the view model and its typeEnum are non-null; otherwise this is null and the
     * RecyclerView gets no adapter. Taps open CourseDetailActivity with the current typeEnum and
     * the tapped row's programId.
     */
    private val adapter: CourseAdapter? by lazy {
        (mViewModel?.typeEnum?.run {
            CourseAdapter()
        })?.apply {
            setEmptyView(LayoutInflater.from(context).inflate(R.layout.layout_empty, null))
            onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
                mViewModel?.typeEnum?.run {
                    CourseDetailActivity.start(context!!, this, programId = (adapter.data[position] as CourseDto).programId)
                }
            }
        }
    }

    /**
     * Rebuilt from each new fragment view in onViewCreated, so it must not be touched before
     * onViewCreated has run.
     */
    private lateinit var mLoadMoreHelper: LoadMoreHelper<CourseDto>

    /**
     * Needs the view from onCreateView, since both widgets are looked up in it. The helper hands
     * loadMore the page it wants, and loadMore forwards that page to the view model.
     */
    private fun newLoadMoreHelper(): LoadMoreHelper<CourseDto> = run {
        LoadMoreHelper<CourseDto>(
            view!!.findViewById(R.id.recycler_view),
            view!!.findViewById(R.id.refresh_layout),
            object : OnLoadMoreListener {
                override fun loadMore(page: Int) {
                    mViewModel?.getCourseList(page)
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
        Log.e("CollectionCourse", "onCreate")
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        Log.e("CollectionCourse", "onCreateView")
        return inflater.inflate(R.layout.fragment_collection_course, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.e("CollectionCourse", "onViewCreated")
        initView()
        // The helper must exist before the observer can call process on it, and invalidate comes
        // last so the first result has a receiver.
        mLoadMoreHelper = newLoadMoreHelper()
        registerViewModel()
        mLoadMoreHelper.invalidate()
    }

    private fun registerViewModel() {
        // Tied to viewLifecycleOwner, so the observer goes away with the view and is added again
        // for the next view without duplicates.
        mViewModel?.mCourseListLiveData?.observe(viewLifecycleOwner, Observer {
            mLoadMoreHelper.process(it)
        })
    }

    private fun initView() {
        manager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).run {
            layoutManager = manager
            addItemDecoration(SpaceItemDecoration(this@CollectionCourseFragment.context!!, 8f, 8f))
            adapter = this@CollectionCourseFragment.adapter
        }
    }

    override fun doSearchData(searchText: String) {
        // Ignored unless this fragment is both shown and user-visible. The search text is stored
        // on the shared view model before the reload.
        if (isVisible && userVisibleHint) {
            mViewModel?.courseSearchText = searchText
            mLoadMoreHelper.invalidate()
        }
    }

    override fun visibleChanged(visible: Boolean, firstTime: Boolean) {
        super.visibleChanged(visible, firstTime)

        if (visible) {
            // In search mode the list reloads every time it becomes visible, which picks up text
            // set while it was hidden. In collection mode it loads only the first time it is
            // shown.
            if (mViewModel?.mCurrentType == "Search") {
                mLoadMoreHelper.invalidate()
            } else if (mViewModel?.mCurrentType == "Collection" && firstTime) {
                mLoadMoreHelper.invalidate()
            }
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment CollectionCourseFragment.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            CollectionCourseFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }

                Log.e("CollectionCourse", "newInstance")
            }
    }
}
