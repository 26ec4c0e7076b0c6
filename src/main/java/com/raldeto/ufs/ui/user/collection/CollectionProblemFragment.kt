/*
 * Shows a paged list of question-and-answer items inside a parent fragment, and reloads it either
 * for browsing the collection or for a search. The view model is the parent fragment's
 * MyCollectionViewModel. Its question-list pages arrive through LiveData, and this fragment hands
 * them to a LoadMoreHelper bound to the recycler view and refresh layout. onViewCreated must run
 * first: it wires the adapter, builds the helper and attaches the observer, and only then
 * invalidates. Search text comes in through doSearchData and is stored on the view model before
 * the list reloads.
 */
package com.raldeto.ufs.ui.user.collection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.raldeto.ufs.LoadMoreHelper
import com.raldeto.ufs.OnLoadMoreListener
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.ui.community.questionanswer.QuestionAnswerAdapter
import com.raldeto.ufs.ui.community.questionanswer.QuestionAnswerDetailActivity
import com.raldeto.ufs.ui.community.questionanswer.QuestionAnswerDto
import com.raldeto.ufs.ui.search.SearchHistoryInterface
import com.raldeto.ufs.widget.SpaceItemDecoration

/**
 * 问答相关
 */
class CollectionProblemFragment : BaseFragment(),SearchHistoryInterface {
    private var param1: String? = null
    private lateinit var manager: LinearLayoutManager
    internal val list = mutableListOf<QuestionAnswerDto>()
    /**
     * Scoped to the parent fragment rather than to this one, and null when there is no parent
     * fragment. In that case every ?. call on it below does nothing, so no pages are ever
     * requested or observed.
     */
    internal val mViewModel by lazy {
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
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_collection_problem, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Must come after initView, because the helper looks up the same recycler view and refresh
        // layout from the view that now exists. The observer is attached before invalidate so that
        // results reach the helper.
        mLoadMoreHelper = newLoadMoreHelper()
        registerViewModel()
        mLoadMoreHelper.invalidate()
    }

    /**
     * Observed with the view's lifecycle; each page result, including later pages, goes
     * through the load-more helper.
     */
    private fun registerViewModel() {
        mViewModel?.mQuestionListLiveData?.observe(viewLifecycleOwner, Observer {
            mLoadMoreHelper.process(it)
        })
    }

    /**
     * Rebuilt from each new fragment view in onViewCreated, so it must not be touched before
     * onViewCreated has run.
     */
    private lateinit var mLoadMoreHelper: LoadMoreHelper<QuestionAnswerDto>

    /**
     * Page numbers requested through this listener go straight to the view model, which applies
     * the current questionAnswerSearchText to every page.
     */
    private fun newLoadMoreHelper(): LoadMoreHelper<QuestionAnswerDto> = run {
        LoadMoreHelper<QuestionAnswerDto>(
            view!!.findViewById<RecyclerView>(R.id.recycler_view),
            view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout),
            object :OnLoadMoreListener{
                override fun loadMore(page: Int) {
                    mViewModel?.questionList(page)
                }
            }
        )
    }

    private fun initView() {

        manager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = manager
        view!!.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
            SpaceItemDecoration(context!!, 8f, 8f)
        )
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

    }

    /**
     * Built lazily on first access from initView and backed by list. The empty view is shown while
     * the list has no items. Tapping row i opens the detail screen for adapter.data[i], so the
     * positions must match the adapter's data.
     */
    private val adapter by lazy {
        QuestionAnswerAdapter(R.layout.item_question_answer, list).apply {
            emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty, null)
            onItemClickListener = object :BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                    view: View,
                    i: Int
                ) {
                    QuestionAnswerDetailActivity.start(this@CollectionProblemFragment, adapter.data[i] as QuestionAnswerDto)
                }
            }
        }
    }

    override fun doSearchData(searchText: String) {
        // Ignored unless this page is visible and marked visible to the user, so only the page the
        // user is looking at stores the text and reloads.
        if (isVisible && userVisibleHint) {
            mViewModel?.questionAnswerSearchText = searchText
            mLoadMoreHelper.invalidate()
        }
    }

    // In search mode reload on every visibility change; in collection mode only the first time
    override fun visibleChanged(visible: Boolean, firstTime: Boolean) {
        super.visibleChanged(visible, firstTime)
        // Any other value, including a null type or a null view model, leaves the list as it is.
        if (mViewModel?.mCurrentType == "Search") {
            mLoadMoreHelper.invalidate()
        } else if (mViewModel?.mCurrentType ?: null == "Collection") {
            if (firstTime){ mLoadMoreHelper.invalidate() }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
            CollectionProblemFragment().apply {
                // Read back into param1 in onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
