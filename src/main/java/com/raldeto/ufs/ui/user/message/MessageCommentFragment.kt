/*
 * Shows a paged list of comment messages in a RecyclerView, and tapping a row opens a detail
 * screen chosen by the item's source type. The load-more helper's callback asks the ViewModel for
 * a page. Results arrive on listLiveData, which is observed in onCreate and handed back to the
 * helper. The adapter and helper are lazy and read the fragment's view, so their first use must
 * come after onCreateView. The helper is invalidated only on the first visible change.
 */
package com.raldeto.ufs.ui.user.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.raldeto.ufs.LoadMoreHelper
import com.raldeto.ufs.OnLoadMoreListener
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.ui.community.activities.ActivitiesDetailActivity
import com.raldeto.ufs.ui.community.casecenter.CaseDetailActivity
import com.raldeto.ufs.ui.community.formula.FormulaDetailActivity
import com.raldeto.ufs.ui.community.questionanswer.QuestionAnswerDetailActivity

private const val ARG_PARAM1 = "param1"

class MessageCommentFragment : BaseFragment() {

    private var param1: String? = null

    /**
     * Built lazily on its first access from initView, when a context is attached. The inflated
     * empty view is what the adapter shows while it has no items.
     */
    private val mAdapter by lazy {
        MessageCommentAdapter().apply {
            emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty, null)
            // fromModelType 1, 2, 3 and 4 open the case, activities, formula and question-answer
            // detail screens, each given fromModelId. Any other value makes the tap do nothing.
            setOnItemClickListener { adapter, _, position ->
                adapter.getItem(position).let { it ->
                    it as MessageCommentDto
                    if(it.fromModelType==1){
                        CaseDetailActivity.start(this@MessageCommentFragment,it.fromModelId)
                    }else if (it.fromModelType==2){
                        ActivitiesDetailActivity.start(this@MessageCommentFragment,it.fromModelId)
                    }else if (it.fromModelType==3){
                        FormulaDetailActivity.start(this@MessageCommentFragment,it.fromModelId)
                    }else if (it.fromModelType==4){
                        QuestionAnswerDetailActivity.start(this@MessageCommentFragment,it.fromModelId)
                    }
                }
            }
        }
    }

    /**
     * Scoped to this fragment, so the ViewModel and its listLiveData outlive configuration
     * changes.
     */
    internal val mViewMode by lazy { ViewModelProviders.of(this).get(MessageCommentViewModel::class.java) }

    /**
     * Depends on view!!, so first access before onCreateView returns, or after the view is
     * destroyed, throws.
     */
    private val mLoadMoreHelper by lazy {
        LoadMoreHelper<MessageCommentDto>(
            view!!.findViewById(R.id.recycler_view),
            view!!.findViewById(R.id.smart_refresh_layout),
            object : OnLoadMoreListener {
                // Besides requesting the page, this asks the host to refresh its comment count.
                // as? yields null for any host that is not MyMessageActivity, so that call is
                // skipped there.
                override fun loadMore(page: Int) {
                    mViewMode.getMessageComment(page)
                    (activity as? MyMessageActivity)?.requestNotificationCommentCount()
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
        // Observes on the fragment's lifecycle rather than the view's. Each emitted HttpState is
        // passed to the helper, which creates the helper on first delivery.
        mViewMode.listLiveData.observe(this, Observer {
            mLoadMoreHelper.process(it)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_message_comment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Only the first transition to visible invalidates the helper, so later visibility changes
     * keep what is already loaded.
     */
    override fun visibleChanged(visible: Boolean, firstTime: Boolean) {
        super.visibleChanged(visible, firstTime)
        if (visible && firstTime) {
            mLoadMoreHelper.invalidate()
        }
    }

    /**
     * param1 travels in the arguments Bundle, so onCreate can read it back after the fragment is
     * re-created.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
            MessageCommentFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }

    /**
     * Assigning mAdapter here is its first access, which builds it and its click handling.
     */
    private fun initView() {
        view!!.findViewById<RecyclerView>(R.id.recycler_view).apply {
            adapter = mAdapter
        }
    }
}
