/*
 * Shows the comments of one community item in one of three modes taken from the fragment
 * arguments: a paged full list, a hot list cut to two entries, or the whole hot list. Taps on a
 * row go either to the host activity to start a reply or to CommentViewModel to like, unlike or
 * delete. The LiveData observers registered in onCreate then apply each result to CommentAdapter
 * by matching the comment id. Paging of the full list runs through LoadMoreHelper, new comments
 * and replies arrive through onActivityResult, and a hidden ReplayFragment in the same fragment
 * manager shows one comment's replies.
 */
package com.raldeto.ufs.ui.community.comment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.luck.picture.lib.entity.LocalMedia
import com.raldeto.ufs.LoadMoreHelper
import com.raldeto.ufs.OnLoadMoreListener
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.ui.community.CommunityTypeEnum
import com.raldeto.ufs.widget.SpaceItemDecoration

/**
 * Implements ReplayCount so the reply panel can push an updated reply count back into the matching
 * row.
 */
class CommentFragment : BaseFragment(), ReplayCount {


    private val mAdapter: CommentAdapter by lazy {
        // The lambda handed to the adapter opens the same delete confirmation as the delete
        // button, for whichever view and comment the adapter passes in.
        CommentAdapter(mViewModel.communityTypeEnum, { v: View, item: CommentDto ->
            showDeleteDialog(v, item)
        }).apply {
            // A row tap asks the host activity, which must implement OnStartReply, to reply to
            // that comment. It passes an empty first field, the comment id and the author name.
            setOnItemClickListener { adapter, view, position ->
                val item = adapter.getItem(position) as CommentDto
                (activity as OnStartReply).reply(PostReplyVo("", item.id, replyName = item.commentatorName))
            }
            setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    // Shows the reply panel and writes the comment id, its reply count and the
                    // adapter position into the panel's arguments. The position comes back later
                    // through replyCount.
                    R.id.tv_all_reply -> {
                        fragmentManager?.beginTransaction()?.show(mReplayFragment)?.commit()
                        mReplayFragment.arguments?.apply {
                            putLong("CommentId", (adapter.getItem(position) as CommentDto).id)
                            putInt("ReplyCount", (adapter.getItem(position) as CommentDto).replyNum)
                        }
                        mReplayFragment.arguments?.putInt("Position", position)
                    }
                    R.id.tv_delete -> showDeleteDialog(view, adapter.data[position] as CommentDto)
                    R.id.tv_like -> {
                        val comment = adapter.data[position] as CommentDto
                        // likeComment is used in both directions. An existing like is only
                        // withdrawn after confirmation, while a new like is sent at once.
                        if (comment.userLikeStatus) {
                            AlertDialog.Builder(context!!)
                                .setMessage("确认要取消评论点赞吗？")
                                .setPositiveButton("确认") { dialog, which ->
                                    dialog.dismiss()
                                    // Disabled so a repeated tap cannot send a second request; it
                                    // stays disabled until the row is rebound by the result observer.
                                    view.isEnabled = false
                                    mViewModel.likeComment(comment)
                                }
                                .setNegativeButton("取消") { dialog, _ ->
                                    dialog.dismiss()
                                    view.isEnabled = true
                                }
                                .setOnCancelListener { view.isEnabled = true }
                                .show()
                        } else {
                            view.isEnabled = false
                            mViewModel.likeComment(comment)
                        }
                    }
                    R.id.tv_unlike -> {
                        val comment = adapter.data[position] as CommentDto
                        // Same flow as the like button, keyed on userHateStatus and sent through
                        // unlikeComment.
                        if (comment.userHateStatus) {
                            AlertDialog.Builder(context!!)
                                .setMessage("确认要取消评论踩吗？")
                                .setPositiveButton("确认") { dialog, which ->
                                    dialog.dismiss()
                                    view.isEnabled = false
                                    mViewModel.unlikeComment(comment)
                                }
                                .setNegativeButton("取消") { dialog, _ ->
                                    dialog.dismiss()
                                    view.isEnabled = true
                                }
                                .setOnCancelListener { view.isEnabled = true }
                                .show()
                        } else {
                            view.isEnabled = false
                            mViewModel.unlikeComment(comment)
                        }
                    }
                }
            }
        }
    }

    /**
     * The view stays disabled while the dialog is open. The dismiss listener re-enables it however
     * the dialog closes. Confirming only asks the ViewModel to delete; the row is removed later by
     * the deleteCommentLiveData observer.
     */
    private fun showDeleteDialog(v: View, item: CommentDto) {
        v.isEnabled = false
        val builder = context!!.let {
            AlertDialog.Builder(it)
                .setMessage("确认要删除评论吗？")
                .setPositiveButton("确认") { dialog, which ->
                    dialog.dismiss()
                    mViewModel.deleteComment(item)
                }
                .setNegativeButton("取消") { dialog, _ ->
                    dialog.dismiss()
                }
                .setOnDismissListener { v.isEnabled = true }
        }
        builder.show()
    }


    /**
     * Reuses a ReplayFragment already attached under its tag, for example after recreation.
     * Otherwise it adds a new one to the fragment_reply container in a hidden state, so the panel
     * appears only through the all-replies click.
     */
    private val mReplayFragment: ReplayFragment by lazy {
        var f = fragmentManager?.findFragmentByTag(ReplayFragment.TAG) as ReplayFragment?
        if (f == null) {
            f = ReplayFragment.newInstance(mViewModel.communityTypeEnum)
            fragmentManager?.beginTransaction()?.add(R.id.fragment_reply, f, ReplayFragment.TAG)?.hide(f)?.commit()
        }
        f
    }


    /**
     * Bound to the recycler view through requireView, so first access must come after the view
     * exists. Each page number it asks for is forwarded to getCommentList, and results come back
     * through process.
     */
    private val mLoadMoreHelper: LoadMoreHelper<CommentDto> by lazy {
        LoadMoreHelper<CommentDto>(requireView().findViewById<RecyclerView>(R.id.recycler_view), loadMoreListener = object : OnLoadMoreListener {
            override fun loadMore(page: Int) {
                mViewModel.getCommentList(page)
            }
        })
    }

    /**
     * Falls back to 0 when no arguments are set.
     */
    private val communityId: Long by lazy { arguments?.getLong("CommunityId") ?: 0L }


    /**
     * Falls back to TYPE_ALL when the key is absent.
     */
    private val mType by lazy {
        (arguments?.getSerializable("ListTypeEnum") ?: ListTypeEnum.TYPE_ALL) as ListTypeEnum
    }


    /**
     * TYPE_ALL is the paged full list, TYPE_HOT_MIN is the hot list trimmed to two, and
     * TYPE_HOT_ALL is the whole hot list without paging.
     */
    enum class ListTypeEnum {
        TYPE_ALL,
        TYPE_HOT_MIN,
        TYPE_HOT_ALL

    }

    /**
     * The factory builds the ViewModel from the community type, defaulting to CASE, and the
     * community id. ViewModelProviders keeps that instance in this fragment's store, so the
     * factory runs only when no instance exists yet.
     */
    private val mViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                val t = arguments?.getSerializable("CommunityTypeEnum") as CommunityTypeEnum? ?: CommunityTypeEnum.CASE
                return CommentViewModel(t, communityId) as T
            }
        }).get(CommentViewModel::class.java)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are tied to the fragment lifecycle rather than the view, so registering them
        // in onCreate attaches each one once per fragment instance.
        mViewModel.commentListLiveData.observe(this, Observer {
            mLoadMoreHelper.process(it)
        })
        mViewModel.hotCommentListLiveData.observe(this, Observer {
            // Non-success states are ignored. For example, five hot comments in TYPE_HOT_MIN
            // become subList(0, 2), and a single comment becomes subList(0, 1).
            if (it.state == HttpStateEnum.SUCCESS) {
                val data = it.t!!
                if (mType == ListTypeEnum.TYPE_HOT_MIN) {
                    // The short hot list shows at most two comments
                    mAdapter.replaceData(data.subList(0, if (data.size > 2) 2 else data.size))
                } else {
                    mAdapter.replaceData(data)
                }
            }
        })
        mViewModel.deleteCommentLiveData.observe(this, Observer {
            if (it.state == HttpStateEnum.SUCCESS) {
                // The row is found by id rather than by position, because the list may change
                // while the request runs. When no match is found, nothing is removed, but the
                // activity is still told.
                val index = mAdapter.data.indexOfFirst { commentDto ->
                    commentDto.id == (it.t as CommentDto).id
                }
                if (index >= 0) mAdapter.remove(index)
                val activity = activity
                if (activity is CommentCountInterface) {
                    // Passes true for either hot list and false for the full list, so the activity
                    // can tell which list lost a comment.
                    activity.removeComment(mType != ListTypeEnum.TYPE_ALL)
                }
            } else if (it.state == HttpStateEnum.ERROR) {
                // A full rebind on error refreshes rows whose buttons were disabled before the
                // request.
                mAdapter.notifyDataSetChanged()
            }
            // Every state, including non-final ones, is passed on to checkState.
            checkState(it)
        })
        mViewModel.likeCommentLiveData.observe(this, Observer {
            if (it.state == HttpStateEnum.SUCCESS) {
                val index = mAdapter.data.indexOfFirst { commentDto -> commentDto.id == (it.t as CommentDto).id }
                // The row is replaced with the comment returned by the server, carrying its new
                // counts and status flags.
                if (index >= 0) mAdapter.setData(index, it.t as CommentDto)
            } else if (it.state == HttpStateEnum.ERROR) {
                mAdapter.notifyDataSetChanged()
            }
            checkState(it)
        })

        mViewModel.unlikeCommentLiveData.observe(this, Observer {
            if (it.state == HttpStateEnum.SUCCESS) {
                val index = mAdapter.data.indexOfFirst { commentDto -> commentDto.id == (it.t as CommentDto).id }
                if (index >= 0) mAdapter.setData(index, it.t as CommentDto)
            } else if (it.state == HttpStateEnum.ERROR) {
                mAdapter.notifyDataSetChanged()
            }
            checkState(it)
        })

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_community_comment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setting the adapter here triggers the lazy mAdapter, which in turn creates mViewModel.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(SpaceItemDecoration(context!!, space = 1f))
        // Both hot modes load once through getHotCommentList, with false for the short list. Only
        // the full list starts paging, through invalidate.
        when (mType) {
            ListTypeEnum.TYPE_HOT_MIN -> {
                mViewModel.getHotCommentList(false)
            }
            ListTypeEnum.TYPE_HOT_ALL -> {
                mViewModel.getHotCommentList()
            }
            ListTypeEnum.TYPE_ALL -> {
                mLoadMoreHelper.invalidate()
            }
        }
    }

    fun sort(sort: SortTypeEnum) {
        // The sort type is stored on the ViewModel before the helper is invalidated, so loads that
        // follow read the new order.
        mViewModel.sortType = sort
        mLoadMoreHelper.invalidate()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result may carry a new comment, a reply, or an image list with a draft. These are
        // checked in that order, and only the first match is handled.
        if (requestCode == 1983 && resultCode == Activity.RESULT_OK) {
            val commentDto = data?.getParcelableExtra<CommentDto?>("CommentDto")
            val replyDto = data?.getParcelableExtra<ReplyDto?>("ReplyDto")
            val imageList = data?.getParcelableArrayListExtra<LocalMedia>("ImageList")
               val postCommentVo = data?.getParcelableExtra<PostCommentVo>("PostCommentVo")
            if (commentDto != null) {
                // A new comment is inserted at the top and scrolled into view, and the host's
                // comment count is increased.
                mAdapter.addData(0, commentDto)
                requireView().findViewById<RecyclerView>(R.id.recycler_view).smoothScrollToPosition(0)
                (activity as? CommentCountInterface)?.addComment()
            } else if (replyDto != null) {
                // Increments replyNum on the first comment whose id matches and redraws only that
                // row. The reply is also inserted into the panel when it is visible.
                for ((index, comment) in mAdapter.data.withIndex()) {
                    if (comment.id == replyDto.commentId) {
                        comment.replyNum = comment.replyNum + 1
                        mAdapter.notifyItemChanged(index)
                        break
                    }
                }
                if (mReplayFragment.isVisible) {
                    mReplayFragment.insertReply(replyDto)
                }
            } else if (imageList != null && postCommentVo != null) {
                // An image list with a draft reopens CommentEditActivity with both.
                CommentEditActivity.start(this, mViewModel.communityTypeEnum, postCommentVo, imageList)
            }
        } else if (requestCode == 19234 && resultCode == Activity.RESULT_OK) {
            // This request code handles only a newly posted comment, added at the top as above.
            val commentDto = data?.getParcelableExtra<CommentDto?>("CommentDto")
            if (commentDto != null) {
                mAdapter.addData(0, commentDto)
                requireView().findViewById<RecyclerView>(R.id.recycler_view).smoothScrollToPosition(0)
                (activity as? CommentCountInterface)?.addComment()
            }
        }
    }


    /**
     * The position is the one stored in the reply panel's arguments, and it indexes the current
     * adapter data. A null position changes nothing.
     */
    override fun replyCount(replyCount: Int, position: Int?) {
        position?.let {
            val commentDto = mAdapter.getItem(position) as CommentDto
            commentDto.replyNum = replyCount
            mAdapter.notifyItemChanged(position)
        }
    }

    companion object {
        val TAG = CommentFragment::class.simpleName

        /**
         * Writes the three argument keys that the lazy properties read. The list type defaults to
         * the paged full list.
         */
        fun newInstance(communityTypeEnum: CommunityTypeEnum, communityId: Long, type: ListTypeEnum = ListTypeEnum.TYPE_ALL): CommentFragment {
            val fragment = CommentFragment()
            val bundle = Bundle()
            bundle.putLong("CommunityId", communityId)
            bundle.putSerializable("ListTypeEnum", type)
            bundle.putSerializable("CommunityTypeEnum", communityTypeEnum)
            fragment.arguments = bundle
            return fragment
        }
    }


}
