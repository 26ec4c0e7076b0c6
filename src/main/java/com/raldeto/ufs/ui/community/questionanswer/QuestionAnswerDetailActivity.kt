/*
 * Shows one question-and-answer post with its images, author, area, categories, counters and
 * comment lists. If the launching code passed a QuestionAnswerDto it is drawn at once; the
 * ViewModel's detail request then redraws everything from detailLiveData. The ViewModel's
 * questionAnswerDto is the shared state: the like, collect, comment-count, edit-result and finish
 * paths all read or change it in place instead of reloading. Comments live in two CommentFragment
 * instances added on first use, and finish() hands the final Dto and a delete flag back to the
 * fragment that started this screen.
 */
package com.raldeto.ufs.ui.community.questionanswer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.widget.PopupWindowCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.lib.utils.Tools
import com.raldeto.ufs.lib.widget.StatusToolbarBackgroundView
import com.raldeto.ufs.lib.widget.TitleView
import com.raldeto.ufs.ui.community.CommunityTypeEnum
import com.raldeto.ufs.ui.community.comment.CommentCountInterface
import com.raldeto.ufs.ui.community.comment.CommentFragment
import com.raldeto.ufs.ui.community.comment.CommentMenuDialogActivity
import com.raldeto.ufs.ui.community.comment.HotCommentActivity
import com.raldeto.ufs.ui.community.comment.OnStartReply
import com.raldeto.ufs.ui.community.comment.PostCommentVo
import com.raldeto.ufs.ui.community.comment.PostReplyVo
import com.raldeto.ufs.ui.community.comment.QuestionMenuPopwin
import com.raldeto.ufs.ui.community.comment.SortPopwin
import com.raldeto.ufs.ui.community.comment.SortTypeEnum

/**
 * 问答－详情页面
 */
class QuestionAnswerDetailActivity : BaseActivity(),
    OnStartReply,
    CommentCountInterface {
    companion object {
        fun start(fragment: Fragment, questionAnswerDto: QuestionAnswerDto) {
            start(fragment, questionAnswerDto, null)
        }

        fun start(fragment: Fragment, formulaId: Long) {
            start(fragment, null, formulaId)
        }

        /**
         * Both overloads end here, and one of the two extras is left null. The result comes back
         * to the fragment under REQUEST_CODE, because finish() always sets a result.
         */
        fun start(fragment: Fragment, questionAnswerDto: QuestionAnswerDto? = null, questionAnswerId: Long? = null) {
            val intent = Intent(fragment.context, QuestionAnswerDetailActivity::class.java).apply {
                putExtra("QuestionAnswerDto", questionAnswerDto)
                putExtra("QuestionAnswerId", questionAnswerId)
            }
            fragment.startActivityForResult(intent, REQUEST_CODE)
        }

        /**
         * REQUEST_CODE is the code the launching fragment sees; REQUEST_EDIT_CODE is matched in
         * onActivityResult when the edit screen returns.
         */
        const val REQUEST_CODE = 1936
        const val REQUEST_EDIT_CODE = 1937
    }

    /**
     * Becomes true only after a successful removal and is sent back as "IsDelete" from finish().
     */
    private var isDelete = false
    /**
     * The factory is needed because the ViewModel takes the id and the passed-in Dto as
     * constructor arguments. ViewModelProviders keeps the first instance across configuration
     * changes, so those arguments are only used once.
     */
    internal val mViewModel: QuestionAnswerDetailViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                QuestionAnswerDetailViewModel(mQuestionAnswerId, mQuestionAnswerDto) as T
        })
            .get(QuestionAnswerDetailViewModel::class.java)
    }

    /**
     * The tag is looked up first so a fragment the FragmentManager restored after recreation is
     * reused rather than added twice. Otherwise the first access commits an add into
     * R.id.fragment_comment, so it must not be touched before setContentView.
     */
    internal val mCommentFragment by lazy {
        supportFragmentManager.findFragmentByTag(CommentFragment.TAG) as CommentFragment?
            ?: CommentFragment.newInstance(CommunityTypeEnum.QUESTION_ANSWER, mQuestionAnswerId)
                .apply {
                    supportFragmentManager.beginTransaction()
                        .add(R.id.fragment_comment, this, CommentFragment.TAG)
                        .commit()
                }
    }

    /**
     * The "HOT" prefix keeps this tag distinct from the main comment fragment. It is only touched
     * when bestCommentNum > 0, so with no featured comments it is never created.
     */
    private val mHotCommentFragment by lazy {
        supportFragmentManager.findFragmentByTag("HOT" + CommentFragment.TAG) as CommentFragment?
            ?: CommentFragment.newInstance(
                CommunityTypeEnum.QUESTION_ANSWER,
                mQuestionAnswerId,
                CommentFragment.ListTypeEnum.TYPE_HOT_MIN
            )
                .apply {
                    supportFragmentManager.beginTransaction()
                        .add(R.id.hot_comment, this, "HOT" + CommentFragment.TAG)
                        .commit()
                }
    }

    /**
     * The popup starts on TIME. Each choice relabels tv_sort and passes the new order to the main
     * comment fragment only, not the hot one.
     */
    private val mSortPop by lazy {
        SortPopwin(this, SortTypeEnum.TIME) {
            findViewById<TextView>(R.id.tv_sort).text = if (it == SortTypeEnum.TIME) "按时间" else "按热度"
            mCommentFragment.sort(it)
        }
    }

    /**
     * Being lazy, the canUpdate and isdelete flags are read once, when the menu is first opened.
     * The first lambda opens the edit screen with the question id and current supplement. The
     * trailing one asks for confirmation and then calls questionDelete, whose result arrives
     * through mRemoveLiveData.
     */
    private val mQuestionMenuPop by lazy {
        QuestionMenuPopwin(this, mViewModel.questionAnswerDto?.canUpdate == true, mViewModel.questionAnswerDto?.isdelete == true, {
            val intent = Intent(this@QuestionAnswerDetailActivity, QuestionAnswerDetailEditActivity::class.java).apply {
                putExtra("questionId", mViewModel.questionAnswerDto?.id)
                putExtra("supplyContent", mViewModel.questionAnswerDto?.supplyContent)
            }
            startActivityForResult(intent, REQUEST_EDIT_CODE)
        }) {
            AlertDialog.Builder(this@QuestionAnswerDetailActivity)
                .setMessage("是否删除问题")
                .setPositiveButton("确实") { dialog, which ->
                    mViewModel.questionDelete()
                }
                .setNegativeButton("取消") { dialog, which ->
                }
                .show()
        }
    }

    private val mQuestionAnswerDto by lazy {
        // Null when the screen was started with only an id.
        intent.getParcelableExtra("QuestionAnswerDto") as QuestionAnswerDto?
    }

    internal val mQuestionAnswerId by lazy {
        // Without a Dto the id comes from the intent, and a missing extra gives 0.
        if (mQuestionAnswerDto == null) intent.getLongExtra("QuestionAnswerId", 0) else mQuestionAnswerDto!!.id
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_answer_detail)
        // On success the like state is flipped and the count changed locally rather than
        // refetched. For example, likeNum 5 with status false becomes true and 6. The button was
        // disabled in its click handler, so it is re-enabled on both success and error to allow
        // the next tap.
        mViewModel.likeLiveData.observe(this, Observer {
            if (it.state == HttpStateEnum.SUCCESS) {
                findViewById<ConstraintLayout>(R.id.btn_like).isEnabled = true
                val questionAnswerDto = mViewModel.questionAnswerDto
                if (questionAnswerDto != null) {
                    questionAnswerDto.userLikeStatus = !questionAnswerDto.userLikeStatus
                    findViewById<ConstraintLayout>(R.id.btn_like).isSelected = questionAnswerDto.userLikeStatus
                    questionAnswerDto.likeNum += if (!questionAnswerDto.userLikeStatus) -1 else 1
                    findViewById<TextView>(R.id.tv_like).text = questionAnswerDto.likeNum.toString()
                }
            } else if (it.state == HttpStateEnum.ERROR) {
                findViewById<ConstraintLayout>(R.id.btn_like).isEnabled = true
            }
        })
        // Same flow as likes. With collectionNum 3 and status true, success flips the status to
        // false and shows 2.
        mViewModel.collectLiveData.observe(this, Observer {
            if (it.state == HttpStateEnum.SUCCESS) {
                findViewById<ConstraintLayout>(R.id.btn_collect).isEnabled = true
                val questionAnswerDto = mViewModel.questionAnswerDto
                if (questionAnswerDto != null) {
                    questionAnswerDto.userFavoriteStatus = !questionAnswerDto.userFavoriteStatus
                    questionAnswerDto.collectionNum += if (!questionAnswerDto.userFavoriteStatus) -1 else 1
                    findViewById<ConstraintLayout>(R.id.btn_collect).isSelected = questionAnswerDto.userFavoriteStatus
                    findViewById<TextView>(R.id.tv_collect).text = questionAnswerDto.collectionNum.toString()
                }
            } else if (it.state == HttpStateEnum.ERROR) {
                findViewById<ConstraintLayout>(R.id.btn_collect).isEnabled = true
            }
        })
        mViewModel.detailLiveData.observe(this, Observer {
            // The state UI is only driven when nothing has been drawn yet. With a passed-in Dto
            // the page is already showing, so a load or error state should not cover it.
            if (mQuestionAnswerDto == null) {
                checkState(it)
            }
            if (it.state == HttpStateEnum.SUCCESS) {
                fillData(it.t!!, true)
            } else if (it.state == HttpStateEnum.ERROR) {
                val questionAnswerDto = mViewModel.questionAnswerDto
                if (questionAnswerDto != null) {
                    fillData(questionAnswerDto, true)
                }
            }
        })
        // Every removal state goes through checkState. On success, finish() returns IsDelete true
        // so the caller can drop the item.
        mViewModel.mRemoveLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                isDelete = true
                finish()
            }
        })
        // post defers the work until after layout, so stlbg has a measured height. Both spacer
        // views get that height, and assigning layoutParams back makes them lay out again.
        findViewById<StatusToolbarBackgroundView>(R.id.stlbg).post {
            findViewById<View>(R.id.space_snap).apply {
                layoutParams.apply {
                    height = this@QuestionAnswerDetailActivity.findViewById<StatusToolbarBackgroundView>(R.id.stlbg).height
                    layoutParams = this
                }
            }
            findViewById<View>(R.id.space_snap2).apply {
                layoutParams.apply {
                    height = this@QuestionAnswerDetailActivity.findViewById<StatusToolbarBackgroundView>(R.id.stlbg).height
                    layoutParams = this
                }
            }
        }

        // This first access to mCommentFragment commits its add, and the show is committed after
        // it.
        supportFragmentManager.beginTransaction()
            .show(mCommentFragment)
            .commit()
        // The passed-in Dto is drawn first with `isNet` false, which builds the image list. It is
        // then handed to the ViewModel before `getDetail()` so that the
        // like, collect, edit and delete handlers have data.
        if (mQuestionAnswerDto != null) {
            fillData(mQuestionAnswerDto!!, false)
            mViewModel.questionAnswerDto = mQuestionAnswerDto!!
        }
        // The detail is always fetched, even when a Dto was passed in.
        mViewModel.getDetail()
    }

    /**
     * May run twice, once with the passed Dto and once with network data. Every listener is
     * rebound each time, and the closures capture this call's question, for example its id for
     * replies and the hot comment screen.
     */
    private fun fillData(question: QuestionAnswerDto, isNet: Boolean) {
        addImage(question.imgUrl, isNet)
        findViewById<TextView>(R.id.tv_title).text =
            if (question.stick) Tools.topMethod(this, question.questionContent ?: "", R.drawable.icon_top_blue) else question.questionContent
        findViewById<TitleView>(R.id.title_view).setRightButtonListener {
            // The menu drops from the title's right button, raised by a third of its height. A
            // 48px button gives a y offset of -16.
            mQuestionMenuPop.showAsDropDown(findViewById<TitleView>(R.id.title_view).rightButton, 0, findViewById<TitleView>(R.id.title_view).rightButton.height * -1 / 3, Gravity.END)
        }
        findViewById<TitleView>(R.id.title_view).setRightImageResource(R.drawable.ic_more_horiz_white)
        // The more button only appears if the question can be deleted or edited.
        findViewById<TitleView>(R.id.title_view).hasRightButton(question.isdelete || question.canUpdate)
        GlideApp.with(this)
            .load(question.face)
            .placeholder(R.drawable.icon_user_placeholder)
            .error(R.drawable.icon_user_placeholder)
            .circleCrop()
            .into(findViewById<ImageView>(R.id.iv_user))
        findViewById<TextView>(R.id.tv_user_name).text = question.creatorName
        // Builds "division | region | subregion", skipping null parts; a separator is added only
        // after existing text. A null division with region "A" and subregion "B" gives "A | B".
        var str = ""
        question.divisionName?.apply { str += this }
        question.regionName?.apply {
            if (str.isNotEmpty()) str += " | "
            str += this
        }
        question.subRegionName?.apply {
            if (str.isNotEmpty()) str += " | "
            str += this
        }
        findViewById<TextView>(R.id.tv_user_area).text = str
        // The categories follow the same pattern, and a null first category becomes an empty
        // start.
        str = "" + (question.firstCategoryName ?: "")
        question.secondCategoryName?.apply {
            if (str.isNotEmpty()) str += " | "
            str += this
        }
        findViewById<TextView>(R.id.tv_question_type).text = str
        findViewById<TextView>(R.id.tv_question).text = question.supplyContent
        findViewById<TextView>(R.id.tv_time).text = TimeUtils.formatDefault(question.createTime)
        //浏览数
        findViewById<TextView>(R.id.tv_watch).text = question.pageViews.toString()
        //点赞数
        findViewById<TextView>(R.id.tv_like).text = question.likeNum.toString()
        //是否点赞
        findViewById<ConstraintLayout>(R.id.btn_like).isSelected = question.userLikeStatus
        findViewById<ConstraintLayout>(R.id.btn_like).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.btn_like).isEnabled = false
            mViewModel.likeFormula()
        }
        //收藏数
        findViewById<TextView>(R.id.tv_collect).text = question.collectionNum.toString()
        //是否收藏
        findViewById<ConstraintLayout>(R.id.btn_collect).isSelected = question.userFavoriteStatus
        findViewById<ConstraintLayout>(R.id.btn_collect).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.btn_collect).isEnabled = false
            mViewModel.collectFormula()
        }

        // Showing the hot fragment here is its first access, which commits its add into
        // R.id.hot_comment.
        if (question.bestCommentNum > 0) {
            findViewById<TextView>(R.id.tv_hot_comment_count).text = String.format("精选评论(%d)", question.bestCommentNum) //对应输出为：精选评论(58)
            findViewById<ConstraintLayout>(R.id.cl_hot_comment).visibility = View.VISIBLE
            supportFragmentManager.beginTransaction()
                .show(mHotCommentFragment)
                .commit()
            findViewById<Button>(R.id.btn_all_hot_comment).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_all_hot_comment).setOnClickListener {
                // The featured count is passed along with the id to the full hot comment list.
                HotCommentActivity.start(CommunityTypeEnum.QUESTION_ANSWER, this, question.id, question.bestCommentNum)
            }
        } else {
            findViewById<ConstraintLayout>(R.id.cl_hot_comment).visibility = View.GONE
        }

        findViewById<Button>(R.id.btn_commit).setOnClickListener {
            // The tapped button is the shared element for the scene transition into the comment
            // input screen.
            val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(this, it, "TRANSITION_EDIT_TEXT")
            CommentMenuDialogActivity.start(
                this,
                CommunityTypeEnum.QUESTION_ANSWER,
                compat,
                PostCommentVo("", question.id, "")
            )
        }
        // This label counts only non-featured comments: commentNum 60 and bestCommentNum 58 show
        // 2.
        findViewById<TextView>(R.id.tv_comment_count).text =
            String.format("全部评论(%d)", question.commentNum - question.bestCommentNum)
        findViewById<TextView>(R.id.tv_sort).setOnClickListener {
            PopupWindowCompat.showAsDropDown(mSortPop, findViewById<TextView>(R.id.tv_sort), 0, 0, 0)
        }
    }

    /**
     * Called by the comment fragment to reply. btn_commit is used as the transition element
     * whatever row started the reply.
     */
    override fun reply(replyVo: PostReplyVo) {
        val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(
            this, findViewById<Button>(R.id.btn_commit),
            "TRANSITION_EDIT_TEXT"
        )
        CommentMenuDialogActivity.start(
            this,
            CommunityTypeEnum.QUESTION_ANSWER,
            compat,
            replyVo
        )
    }

    /**
     * Only the total rises, so the all-comments label grows by one. For example, 60/58 becomes
     * 61/58 and the label shows 3.
     */
    override fun addComment() {
        val questionAnswerDto = mViewModel.questionAnswerDto
        if (questionAnswerDto != null) {
            questionAnswerDto.commentNum += 1
            findViewById<TextView>(R.id.tv_comment_count).text =
                String.format("全部评论(%d)", questionAnswerDto.commentNum - questionAnswerDto.bestCommentNum)
        }
    }

    /**
     * A featured removal lowers both counts, so the all-comments figure (commentNum minus
     * bestCommentNum) stays the same and only the featured label is rewritten. Any other removal
     * lowers only the total.
     */
    override fun removeComment(isHot: Boolean) {
        val questionAnswerDto = mViewModel.questionAnswerDto
        if (questionAnswerDto != null) {
            if (isHot) {
                questionAnswerDto.commentNum -= 1
                questionAnswerDto.bestCommentNum -= 1
                findViewById<TextView>(R.id.tv_hot_comment_count).text =
                    String.format("精选评论(%d)", questionAnswerDto.bestCommentNum)
            } else {
                questionAnswerDto.commentNum -= 1
                findViewById<TextView>(R.id.tv_comment_count).text =
                    String.format("全部评论(%d)", questionAnswerDto.commentNum - questionAnswerDto.bestCommentNum)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for 1983 are passed on to the comment fragment only when they report RESULT_OK.
        if (requestCode == 1983 && resultCode == Activity.RESULT_OK) {
            mCommentFragment.onActivityResult(requestCode, resultCode, data)
        }
        if (requestCode == REQUEST_EDIT_CODE && resultCode == Activity.RESULT_OK) {
            // The returned supplement is stored in the shared Dto, so finish() returns it, and it
            // is shown directly. With no data the text becomes null.
            val str = data?.getStringExtra("SupplyContentNew")
            mViewModel.questionAnswerDto?.supplyContent = str
            findViewById<TextView>(R.id.tv_question).text = str
        }
    }

    override fun onResume() {
        super.onResume()
        // isTiming is true only while the screen is resumed, and onPause turns it off.
        mViewModel.isTiming = true
    }

    override fun onPause() {
        super.onPause()
        mViewModel.isTiming = false
    }

    /**
     * Always returns RESULT_OK with the current Dto, whose counters may have changed here,
     * together with the delete flag. setResult must come before super.finish() for the caller to
     * receive it. studyTime is also called here, so each close goes through it.
     */
    override fun finish() {
        setResult(
            Activity.RESULT_OK,
            Intent()
                .putExtra("QuestionAnswerDto", mViewModel.questionAnswerDto)
                .putExtra("IsDelete", isDelete)
        )
        //记录学习时长
        mViewModel.studyTime()
        super.finish()
    }

    @SuppressLint("InflateParams")
    private fun addImage(imageUrl: String?, isNet: Boolean) {
        // Images are inflated when `isNet` is false or when none have been added yet. The later
        // network refill calls `fillData` again, and this check stops it from appending a second
        // copy of every image.
        if (imageUrl?.isNotEmpty() != true) {
            findViewById<LinearLayout>(R.id.layout_image).visibility = View.GONE
        } else if (!isNet || findViewById<LinearLayout>(R.id.layout_image).childCount == 0) {
            findViewById<LinearLayout>(R.id.layout_image).visibility = View.VISIBLE
            // imgUrl is a comma-separated list. Each entry gets its own inflated item, loaded by
            // Glide with a placeholder for loading and errors.
            for (url: String in imageUrl.split(",")) {
                val layout =
                    LayoutInflater.from(this).inflate(R.layout.layout_detail_image_item, null)
                val image: ImageView = layout.findViewById(R.id.iv_image)
                GlideApp.with(this)
                    .load(url)
                    .placeholder(R.drawable.icon_img_placeholder)
                    .error(R.drawable.icon_img_placeholder)
                    .into(image)
                findViewById<LinearLayout>(R.id.layout_image).addView(layout)
            }
        }
    }
}
