/*
 * Shows a paged, searchable list of questions and answers, with popups for filtering by category
 * and for choosing the sort order. LoadMoreHelper asks the view model for pages, and the view
 * model's LiveData results are passed back through process. Picking a category or sort tag stores
 * the selection in the view model and calls invalidate, which reloads the list. The category popup
 * opens only after a category request made by a tap succeeds. Results from other screens either
 * patch a single row or reload the list.
 */
package com.raldeto.ufs.ui.community.questionanswer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.raldeto.ufs.LoadMoreHelper
import com.raldeto.ufs.OnLoadMoreListener
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.ui.SimpleTagDto
import com.raldeto.ufs.ui.TagFilterPopwin
import com.raldeto.ufs.ui.search.SearchHistoryInterface
import com.raldeto.ufs.widget.OnTouchDismissInterface
import com.raldeto.ufs.widget.SpaceItemDecoration
import kotlinx.android.synthetic.main.fragment_question_answer.*

class QuestionAnswerFragment : BaseFragment(), SearchHistoryInterface, OnTouchDismissInterface {

    companion object {
        @JvmStatic
        fun newInstance(): QuestionAnswerFragment {
            return QuestionAnswerFragment()
        }
        val TAG: String? = QuestionAnswerFragment::class.simpleName

    }
    // Backing list handed to the adapter, so both work on the same rows.
    private val list = ArrayList<QuestionAnswerDto>()

    private val mViewModel by lazy {
        ViewModelProviders.of(this).get(
            QuestionAnswerViewModel::class.java
        )
    }

    // Built in onViewCreated for each view, since it holds that view's list and refresh layout.
    // Each page request reuses the search key stored in the view model.
    private lateinit var mLoadMoreHelper: LoadMoreHelper<QuestionAnswerDto>

    // Set on tap and cleared when the popup opens, so that a category result LiveData delivers
    // again to a new observer does not reopen the popup by itself.
    private var mCategoryRequested = false

    // Created on first use from a click, which is after onViewCreated has built mLoadMoreHelper,
    // so the invalidate in the callback always finds it set.
    private val questionPopWindow by lazy {
        TagFilterPopwin(context!!, true,
            postSelectedFun = { selected: Array<SimpleTagDto?> ->
                mViewModel.mSelectedTags = selected

                var categoryName = ""
                selected.forEachIndexed { index, item ->
                    if (index != 0 && item != null) {
                        categoryName += "/"
                    }
                    if (item != null) {
                        categoryName += item.name
                    }
                }
                if (categoryName.isEmpty()) {
                    btn_all_category.isSelected = false;
                    tv_all_category.text = "全部分类"
                } else {
                    btn_all_category.isSelected = true;
                    tv_all_category.text = categoryName
                }

                mLoadMoreHelper.invalidate()
            }
        )
    }

    // Created on first use, like questionPopWindow, after mLoadMoreHelper is built.
    private val sortPopwin by lazy {
        TagFilterPopwin(
            context!!,
            postSelectedFun = { selected: Array<SimpleTagDto?> ->
                mViewModel.selectedSortTags = selected

                for(i in selected.indices.reversed()) {
                    val v = selected.get(i)
                    if (v != null) {
                        if(v.id != -1L) {
                            tv_sort.text  = v.name
                            break
                        }
                        tv_sort.text  = "时间排序"
                    }
                }

                mLoadMoreHelper.invalidate()
            })

    }


    private val mAdapter by lazy {
        QuestionAnswerAdapter(R.layout.item_question_answer, list).apply {
            setOnItemClickListener { adapter, view, position ->
                QuestionAnswerDetailActivity.start(this@QuestionAnswerFragment, adapter.data[position] as QuestionAnswerDto)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_question_answer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        // Observers for page results are registered before the first invalidate below, so the
        // first page has an observer waiting for it.
        mLoadMoreHelper = LoadMoreHelper<QuestionAnswerDto>(
            recycler_view,
            smart_refresh_layout,
            OnLoadMoreListener { page -> mViewModel.questionList(page, mViewModel.mSearchKey) })

        initListener()

        registerViewModel()

        mLoadMoreHelper.invalidate()
    }

    private fun initData() {
        recycler_view.adapter = mAdapter
        recycler_view.addItemDecoration(SpaceItemDecoration(context!!, 8f, 8f))

    }

    private fun initListener() {
        btn_all_category.setOnClickListener {
            mCategoryRequested = true
            mViewModel.questionCategoryAll()
        }

        btn_sort.setOnClickListener {
            sortPopwin.setData(mViewModel.getSortList(), mViewModel.selectedSortTags
            )
            sortPopwin.show(btn_sort)

        }
    }

    private fun registerViewModel() {
        // Every page result, whether from the helper or from doSearchData, is handed to the
        // helper, which decides whether to replace or append rows.
        mViewModel.mQuestionListLiveData.observe(viewLifecycleOwner, Observer {
            mLoadMoreHelper.process(it)
        })

        mViewModel.mQuestionCategoryAllLiveData.observe(viewLifecycleOwner, Observer {
            checkState(it)
            // Other category results still go through checkState but leave the popup closed.
            if(it.state == HttpStateEnum.SUCCESS && mCategoryRequested) {
                mCategoryRequested = false
                questionPopWindow.setData(it.t!!, mViewModel.mSelectedTags)
                questionPopWindow.show(btn_all_category)
            }
        })

        mViewModel.mSetTopLiveData.observe(viewLifecycleOwner, Observer {
            checkState(it)
            if(it.state == HttpStateEnum.SUCCESS) {
                // Scrolls to the top before reloading, so the first page is on screen when it
                // arrives.
                recycler_view.scrollToPosition(0)
                mLoadMoreHelper.invalidate()
            }
        })

        mViewModel.mRemoveLiveData.observe(viewLifecycleOwner, Observer {
            checkState(it)
            if(it.state == HttpStateEnum.SUCCESS) {
                // The result's t is compared with each row's id to find the row that was deleted.
                for (index in 0 until mAdapter.data.size) {
                    val item = mAdapter.getItem(index)
                    if (item?.id == it.t) {
                        mAdapter.remove(index)
                    }
                }
            }
        })
    }

    override fun doSearchData(searchText: String) {
        // Stores the key first, so later pages loaded by the helper keep using this search.
        mViewModel.mSearchKey = searchText
        mViewModel.questionList(1, searchText)
    }

    // Closes at most one popup, checking the category popup first. Returning true tells the caller
    // that the touch was used to close it.
    override fun dismiss(): Boolean {
        if(questionPopWindow.isShowing) {
            questionPopWindow.dismiss()
            return true
        } else if(sortPopwin.isShowing) {
            sortPopwin.dismiss()
            return true
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1936
            && resultCode == Activity.RESULT_OK
        ) {
            val dto =
                data?.getParcelableExtra<QuestionAnswerDto>("QuestionAnswerDto")
            // This is a nullable Boolean, which is why it is compared with true below.
            val isDelete = data?.getBooleanExtra("IsDelete", false)

            if (dto != null) {
                mAdapter.data.forEachIndexed { index, item ->
                    if (item.id == dto.id) {
                        // A deleted row is removed; otherwise the returned copy replaces the row.
                        if (true == isDelete) {
                            mAdapter.remove(index)
                        } else {
                            mAdapter.setData(index, dto)
                        }
                        // This return exits onActivityResult itself, so only the first row with a
                        // matching id is changed.
                        return
                    }
                }
            }
        }
        else if(requestCode == 1923 && resultCode == Activity.RESULT_OK) {
            // Any OK result for this request reloads the whole list from the start.
            mLoadMoreHelper.invalidate()
        }

    }



}
