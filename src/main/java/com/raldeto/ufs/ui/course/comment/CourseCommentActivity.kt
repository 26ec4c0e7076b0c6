/*
 * Shows one course's comments in a CommentFragment, under a title and count header that is seeded
 * from the launch intent and kept current as the fragment calls addComment and removeComment.
 * Callers go through start(), which packs the case id, starting count, course name and community
 * type into extras that the lazy properties read back. Writing a comment or a reply opens
 * CommentMenuDialogActivity with a shared-element transition, and only an OK result with request
 * code 1983 goes back to the fragment. A sort popup relabels the sort control and asks the
 * fragment to re-sort.
 */
package com.raldeto.ufs.ui.course.comment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.widget.PopupWindowCompat
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.ui.community.CommunityTypeEnum
import com.raldeto.ufs.ui.community.comment.CommentCountInterface
import com.raldeto.ufs.ui.community.comment.CommentFragment
import com.raldeto.ufs.ui.community.comment.CommentMenuDialogActivity
import com.raldeto.ufs.ui.community.comment.OnStartReply
import com.raldeto.ufs.ui.community.comment.PostCommentVo
import com.raldeto.ufs.ui.community.comment.PostReplyVo
import com.raldeto.ufs.ui.community.comment.SortPopwin
import com.raldeto.ufs.ui.community.comment.SortTypeEnum

class CourseCommentActivity : BaseActivity(), OnStartReply, CommentCountInterface {
    private val mCaseId: Long by lazy { intent.getLongExtra("CaseId", 0) }
    /**
     * Read and cast on first access, so the "Type" extra must hold a CommunityTypeEnum or this
     * cast throws.
     */
    private val type: CommunityTypeEnum by lazy { intent.getSerializableExtra("Type") as CommunityTypeEnum }
    private val courseName: String? by lazy { intent.getStringExtra("CourseName") }
    private val replayCountOld: Int by lazy { intent.getIntExtra("ReplayCount", 0) }
    /**
     * Mutable running count, set from replayCountOld in fillData and then changed only by
     * addComment and removeComment.
     */
    private var replayCount: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // OFFLINE_COURSE gets the amber theme and every other type gets orange, before
        // setContentView inflates the layout.
        when (type) {
            CommunityTypeEnum.OFFLINE_COURSE -> setTheme(R.style.AppTheme_Amber)
            else -> setTheme(R.style.AppTheme_Orange)
        }
        setContentView(R.layout.activity_course_comment)
        fillData()
        // Touching mCommentFragment here runs its lazy initializer, which adds the fragment if it
        // is absent, before this show transaction is committed.
        supportFragmentManager.beginTransaction().show(mCommentFragment).commit()
    }

    override fun addComment() {
        replayCount += 1
        findViewById<TextView>(R.id.tv_comment_count).text = "全部评论($replayCount)"
        findViewById<TextView>(R.id.tv_title).text = "$courseName($replayCount)"
    }

    /**
     * Only non-hot removals lower the count. With a count of 5, removing a non-hot comment shows
     * 4, while removing a hot one leaves 5.
     */
    override fun removeComment(isHot: Boolean) {
        if (!isHot) {
            replayCount--
            findViewById<TextView>(R.id.tv_comment_count).text = "全部评论($replayCount)"
            findViewById<TextView>(R.id.tv_title).text = "$courseName($replayCount)"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1983 is the request code used by the comment dialog
        if (requestCode == 1983 && resultCode == Activity.RESULT_OK)
            // Results with any other code, or with a result that is not OK, go no further than
            // super.
            mCommentFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun reply(replyVo: PostReplyVo) {
        // Anchored on the commit button with the same transition name fillData uses, so replies
        // and new comments animate from the same view.
        val option = ActivityOptionsCompat.makeSceneTransitionAnimation(this, findViewById(R.id.btn_commit), "TRANSITION_EDIT_TEXT")
        CommentMenuDialogActivity.start(this, type, option, replyVo)
    }

    private val mCommentFragment: CommentFragment by lazy {
        // The lookup by tag first lets a fragment restored by the fragment manager be reused
        // instead of a second one being added.
        var commentFragment = supportFragmentManager.findFragmentByTag(CommentFragment.TAG) as CommentFragment?
        if (commentFragment == null) {
            commentFragment = CommentFragment.newInstance(type, mCaseId)
            supportFragmentManager.beginTransaction().add(R.id.fragment_comment, commentFragment, CommentFragment.TAG).commit()
        }
        commentFragment
    }

    private fun fillData() {
        findViewById<Button>(R.id.btn_commit).setOnClickListener {
            val option = ActivityOptionsCompat.makeSceneTransitionAnimation(this, it, "TRANSITION_EDIT_TEXT")
            // A new top-level comment starts as a PostCommentVo that carries only the case id,
            // with both string fields empty.
            CommentMenuDialogActivity.start(this, type, option, PostCommentVo("", mCaseId, ""))
        }

        replayCount = replayCountOld
        findViewById<TextView>(R.id.tv_title).text = "$courseName($replayCount)"
        findViewById<TextView>(R.id.tv_comment_count).text = "全部评论($replayCount)"

        findViewById<TextView>(R.id.tv_sort).setOnClickListener { PopupWindowCompat.showAsDropDown(mSortPop, findViewById<TextView>(R.id.tv_sort), 0, 0, 0) }
    }

    private val mSortPop by lazy {
        // The popup starts on TIME. The callback labels TIME as "按时间" and any other choice as
        // "按热度".
        SortPopwin(this, SortTypeEnum.TIME) {
            findViewById<TextView>(R.id.tv_sort).text = if (it == SortTypeEnum.TIME) "按时间" else "按热度"
            mCommentFragment.sort(it)
        }
    }

    companion object {
        /**
         * The extra keys written here must match the ones the lazy properties read.
         */
        fun start(context: Context, caseId: Long, replayCount: Int, courseName: String, type: CommunityTypeEnum) {
            val intent = Intent(context, CourseCommentActivity::class.java)
            intent.putExtra("CaseId", caseId)
            intent.putExtra("ReplayCount", replayCount)
            intent.putExtra("CourseName", courseName)
            intent.putExtra("Type", type)
            context.startActivity(intent)
        }
    }
}
