/*
 * Shows the replies to one comment in a bottom sheet that slides over the screen, and keeps a
 * reply count in step with loads, deletions and new posts. When the fragment becomes visible,
 * visibleChanged copies the comment id and count from its arguments into the view model and
 * collapses the sheet. The sheet callback then fades in the backdrop and starts paging through
 * LoadMoreHelper, whose pages come back through replyListLiveData. Hiding the sheet fades the
 * backdrop out, clears the list, hides the fragment and passes mViewModel.count back to a
 * ReplayCount fragment, so that count is the single number the label and the caller share.
 */
package com.raldeto.ufs.ui.community.comment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.raldeto.ufs.LoadMoreHelper
import com.raldeto.ufs.OnLoadMoreListener
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.tools.DisplayUtil
import com.raldeto.ufs.ui.community.CommunityTypeEnum
import com.raldeto.ufs.widget.SpaceItemDecoration

class ReplayFragment : BaseFragment() {

    // Distance from the top of the screen that the bottom sheet leaves free when collapsed
    private val berth: Int by lazy {
        // For example, a 72 px status bar plus 135 dp at density 3 (405 px) gives 477 px, so a
        // 2340 px screen gets a peek height of 1863 px.
        val statusBarHeight = DisplayUtil.getStatusBarHeight(context!!)
        statusBarHeight + DisplayUtil.dip2px(context!!, 135f)
    }

    private val mViewModel: ReplayViewModel by lazy {
        // A custom factory is needed so the enum stored by newInstance reaches the constructor;
        // the cast requires that key to be present in the arguments.
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return ReplayViewModel(arguments?.getSerializable("CommunityTypeEnum") as CommunityTypeEnum) as T
            }
        }).get(ReplayViewModel::class.java)
    }

    private val mAdapter by lazy {
        // The lambda receives the reply the adapter wants deleted; the result returns
        // asynchronously through deleteReplyLiveData.
        ReplayAdapter {
            mViewModel.deleteReplay(it)
        }.apply {
            // The host activity must implement OnStartReply; the clicked reply supplies its
            // comment id, its own id and the replier's name.
            setOnItemClickListener { adapter, _, position ->
                val item = adapter.getItem(position) as ReplyDto
                (activity as OnStartReply).reply(PostReplyVo("", item.commentId, item.id, item.replyerName))
            }
        }
    }

    private val mLoadMoreHelper by lazy {
        // Being lazy, this may only be first touched after the view exists; loadMore asks the view
        // model for a page, and the page arrives back through process in the observer below.
        LoadMoreHelper<ReplyDto>(requireView().findViewById<RecyclerView>(R.id.recycler_view), null, object : OnLoadMoreListener {
            override fun loadMore(page: Int) {
                mViewModel.getReplayList(page)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_replay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel.apply {
            replyListLiveData.observe(this@ReplayFragment, Observer {
                mLoadMoreHelper.process(it)
            })
            deleteReplyLiveData.observe(this@ReplayFragment, Observer {
                checkState(it)
                when (it?.state) {
                    HttpStateEnum.SUCCESS -> {
                        // On success the first row with the deleted reply's id is removed and the
                        // count drops by one, e.g. a label showing 5 goes to 4.
                        for (index in 0 until mAdapter.data.size) {
                            if (mAdapter.getItem(index)!!.id == it.t!!.id) {
                                mAdapter.remove(index)
                                break
                            }
                        }
                        mViewModel.count--
                        val textView = requireView().findViewById<TextView>(R.id.tv_reply_count)
                        textView.text = String.format("%d条回复", mViewModel.count)
                    }
                    HttpStateEnum.ERROR -> {
                        // On failure nothing is removed and the count stays the same; the rows are
                        // only redrawn.
                        mAdapter.notifyDataSetChanged()
                    }
                }
            })
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            adapter = mAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            addItemDecoration(SpaceItemDecoration(this@ReplayFragment.context!!, 1f))
        }

        val cl = requireView().findViewById<ConstraintLayout>(R.id.cl_reply_parent)!!
        val behavior = (cl.layoutParams as CoordinatorLayout.LayoutParams).behavior as BottomSheetBehavior<*>

        // The sheet starts hidden; the peek height makes a collapsed sheet stop berth pixels below
        // the top of the screen.
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
        behavior.peekHeight = DisplayUtil.getScreenHightPx(context!!) - berth

        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}

            // The callback gets only the new state, so the previous one is kept here; the fade-in
            // then runs only when leaving hidden, not on moves between collapsed and expanded.
            var oldState = BottomSheetBehavior.STATE_HIDDEN
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (oldState == BottomSheetBehavior.STATE_HIDDEN && newState != BottomSheetBehavior.STATE_HIDDEN) {
                    ViewCompat.animate(requireView().findViewById(R.id.bg_bottom_sheet))
                        .alpha(1f)
                        .setDuration(300)
                        .withEndAction {
                            // Loading starts only after the backdrop has fully faded in.
                            mLoadMoreHelper.invalidate()
                        }
                        .start()
                }
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    ViewCompat.animate(requireView().findViewById(R.id.bg_bottom_sheet))
                        .alpha(0f)
                        .setDuration(300)
                        .withEndAction {
                            // The list is emptied before hiding, so the next opening, possibly for
                            // another comment, does not show stale replies.
                            mAdapter.replaceData(arrayListOf())
                            fragmentManager
                                ?.beginTransaction()
                                ?.hide(this@ReplayFragment)
                                ?.commit()
                        }
                        .start()

                    // This runs at once rather than after the fade, handing the final count and
                    // the Position argument to the first fragment that implements ReplayCount.
                    fragmentManager?.fragments?.firstOrNull { it is ReplayCount }?.let {
                        (it as ReplayCount).replyCount(mViewModel.count, arguments?.getInt("Position"))
                    }

                }
                oldState = newState
            }
        })

        // A touch on the backdrop closes an open sheet and is consumed; while hidden, touches pass
        // through.
        requireView().findViewById<View>(R.id.bg_bottom_sheet).setOnTouchListener { _, _ ->
            if (behavior.state != BottomSheetBehavior.STATE_HIDDEN) {
                behavior.state = BottomSheetBehavior.STATE_HIDDEN
                true
            } else {
                false
            }
        }

        requireView().findViewById<ImageView>(R.id.btn_close)
            .setOnClickListener {
                behavior.state = BottomSheetBehavior.STATE_HIDDEN
            }
    }

    override fun visibleChanged(visible: Boolean, firstTime: Boolean) {
        super.visibleChanged(visible, firstTime)
        if (visible) {
            // getLong and getInt yield 0 for a missing key; the elvis only covers missing
            // arguments.
            val commentId = arguments?.getLong("CommentId")
            val replyCount = arguments?.getInt("ReplyCount")
            mViewModel.commendId = commentId ?: 0
            mViewModel.count = replyCount ?: 0
            requireView().findViewById<TextView>(R.id.tv_reply_count)
                .post {
                }
            val cl = requireView().findViewById<ConstraintLayout>(R.id.cl_reply_parent)!!
            // Posting waits until the sheet has been laid out before collapsing it and showing the
            // count.
            cl.post {
                val behavior =
                    (requireView().findViewById<ConstraintLayout>(R.id.cl_reply_parent).layoutParams as CoordinatorLayout.LayoutParams).behavior as BottomSheetBehavior<View>
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                val textView = requireView().findViewById<TextView>(R.id.tv_reply_count)
                textView.text = String.format("%d条回复", mViewModel.count)
            }
        }
    }

    /**
     * A new reply is added at the top only while the fragment is visible and the sheet is open;
     * otherwise it is ignored and the count is left alone.
     */
    fun insertReply(replyDot: ReplyDto) {
        if (isVisible) {
            val cl = requireView().findViewById<ConstraintLayout>(R.id.cl_reply_parent)!!
            val behavior = (cl.layoutParams as CoordinatorLayout.LayoutParams).behavior as BottomSheetBehavior<View>
            if (behavior.state != BottomSheetBehavior.STATE_HIDDEN) {
                mAdapter.addData(0, replyDot)
                mViewModel.count++
                val textView = requireView().findViewById<TextView>(R.id.tv_reply_count)
                textView.text = String.format("%d条回复", mViewModel.count)
                // Scrolls to the top so the inserted reply is in view.
                requireView().findViewById<RecyclerView>(R.id.recycler_view).smoothScrollToPosition(0)
            }
        }
    }

    companion object {
        val TAG: String? = ReplayFragment::class.simpleName

        /**
         * Only the community type is stored here; the CommentId, ReplyCount and Position keys read
         * elsewhere are not set by this factory.
         */
        fun newInstance(communityTypeEnum: CommunityTypeEnum): ReplayFragment = ReplayFragment().apply {
            arguments = Bundle().apply {
                putSerializable("CommunityTypeEnum", communityTypeEnum)
            }
        }
    }
}
