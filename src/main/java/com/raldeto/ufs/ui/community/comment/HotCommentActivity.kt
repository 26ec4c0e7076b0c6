/*
 * Shows the full list of hot comments for one community item in a themed screen. start puts the
 * item id, the comment count and the community type into the intent. The activity reads them
 * lazily, picks a theme from the type, shows the count in the title and hosts a CommentFragment of
 * type TYPE_HOT_ALL. Reply requests come back through OnStartReply and open the comment menu
 * dialog, and activity results are passed on to the fragment.
 */
package com.raldeto.ufs.ui.community.comment

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.lib.widget.TitleView
import com.raldeto.ufs.ui.community.CommunityTypeEnum

class HotCommentActivity : BaseActivity(), OnStartReply {
    /**
     * Opens the comment menu for the tapped reply, using this screen's community type.
     */
    override fun reply(replyVo: PostReplyVo) {
        CommentMenuDialogActivity.start(this, communityTypeEnum, postCommentReplyVo = replyVo)
    }

    companion object {
        /**
         * These extra keys must match the ones read by the lazy properties below.
         */
        fun start(
            cte: CommunityTypeEnum, context: Context, communityId: Long, count: Int,
        ) {
            val intent = Intent(context, HotCommentActivity::class.java)
            intent.putExtra("CommunityId", communityId)
            intent.putExtra("Count", count)
            intent.putExtra("CommunityTypeEnum", cte)
            context.startActivity(intent)
        }

    }

    /**
     * Falls back to 0 when the extra is missing.
     */
    private val communityId by lazy {
        intent.getLongExtra("CommunityId", 0L)
    }
    private val communityTypeEnum by lazy {
        // Callers must supply this extra, because a missing value fails the cast to the non-null
        // type.
        intent.getSerializableExtra("CommunityTypeEnum") as CommunityTypeEnum
    }

    /**
     * Reuses a fragment already found by tag, such as one restored after recreation, so a second
     * copy is not added. Only a newly created fragment is added to R.id.content.
     */
    private val mCommentFragment by lazy {
        supportFragmentManager.findFragmentByTag(CommentFragment.TAG) as CommentFragment?
            ?: CommentFragment.newInstance(
                communityTypeEnum,
                communityId,
                CommentFragment.ListTypeEnum.TYPE_HOT_ALL
            ).also {
                supportFragmentManager.beginTransaction()
                    .add(R.id.content, it, CommentFragment.TAG)
                    .commit()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView, so the layout inflates with the colour for this
        // community type.
        when (communityTypeEnum) {
            CommunityTypeEnum.ACTIVITIES -> setTheme(R.style.AppTheme_Orange)
            CommunityTypeEnum.CASE -> setTheme(R.style.AppTheme_Amber)
            CommunityTypeEnum.FORMULA -> setTheme(R.style.AppTheme_Green)
            CommunityTypeEnum.QUESTION_ANSWER -> setTheme(R.style.AppTheme_Blue)
        }

        setContentView(R.layout.activity_hot_comment)
        findViewById<TitleView>(R.id.title_view).setTitleText(
            String.format(
                "精选评论(%d)",
                intent.getIntExtra("Count", 0)
            )
        )

        // This is the first access to mCommentFragment, so creating or looking up the fragment
        // happens here, after the layout exists.
        supportFragmentManager.beginTransaction()
            .show(mCommentFragment)
            .commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result so the fragment can handle requests it started.
        mCommentFragment.onActivityResult(requestCode, resultCode, data)
    }
}
