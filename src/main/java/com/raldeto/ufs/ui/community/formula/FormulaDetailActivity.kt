/*
 * Shows one formula's detail screen: header, author info, like and favourite buttons, and featured
 * and full comment lists hosted in fragments. The formula comes either as a FormulaDto in the
 * intent, which is drawn at once, or only as an id; either way FormulaDetailViewModel is asked for
 * the detail, and every successful result is passed through fillData. The view model's formulaDto
 * is the shared state: the like and favourite observers and the comment-count callbacks change its
 * fields in place and redraw the counters from it. When the screen closes, that object is returned
 * to the caller as the activity result.
 */
package com.raldeto.ufs.ui.community.formula

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.widget.PopupWindowCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.appbar.AppBarLayout
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.ImagePreviewActivity
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.lib.utils.Tools
import com.raldeto.ufs.ui.community.CommunityTypeEnum
import com.raldeto.ufs.ui.community.comment.CommentCountInterface
import com.raldeto.ufs.ui.community.comment.CommentFragment
import com.raldeto.ufs.ui.community.comment.CommentMenuDialogActivity
import com.raldeto.ufs.ui.community.comment.HotCommentActivity
import com.raldeto.ufs.ui.community.comment.OnStartReply
import com.raldeto.ufs.ui.community.comment.PostCommentVo
import com.raldeto.ufs.ui.community.comment.PostReplyVo
import com.raldeto.ufs.ui.community.comment.SortPopwin
import com.raldeto.ufs.ui.community.comment.SortTypeEnum

class FormulaDetailActivity : BaseActivity(),OnStartReply, CommentCountInterface {

    /**
     * The factory runs only when the provider has no stored instance for this activity, so after
     * recreation the existing view model keeps its state and the intent values are not reapplied.
     */
    private val mViewModel: FormulaDetailViewModel by lazy {
        val factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return FormulaDetailViewModel(mFormulaId, mFormulaDto) as T
            }
        }
        ViewModelProviders.of(this, factory).get(FormulaDetailViewModel::class.java)
    }
    internal val mFormulaDto: FormulaDto? by lazy {
        intent.getParcelableExtra<FormulaDto>(EXTRA_FORMULA_DTO)
    }
    /**
     * Uses the id inside the passed DTO when there is one; otherwise reads the id extra, which
     * gives 0 when neither extra is present.
     */
    internal val mFormulaId: Long by lazy {
        if(mFormulaDto == null){
            intent.getLongExtra(EXTRA_FORMULA_ID, 0)
        } else
            mFormulaDto!!.id
    }

    /**
     * Looks the fragment up by tag first, so a fragment restored after recreation is reused rather
     * than added twice; otherwise it is created and added to its container the first time this
     * property is read.
     */
    internal val mCommentFragment: CommentFragment by lazy {
        (supportFragmentManager.findFragmentByTag(CommentFragment.TAG) as CommentFragment?)
                ?: CommentFragment.newInstance(CommunityTypeEnum.FORMULA, mFormulaId)
                        .apply {
                            supportFragmentManager.beginTransaction()
                                    .add(R.id.fragment_comment, this, CommentFragment.TAG)
                                    .commit()
                        }
    }
    private val mFormulaContentFragment: FormulaContentFragment by lazy {
        (supportFragmentManager.findFragmentByTag(FormulaContentFragment.TAG) as FormulaContentFragment?)
                ?: FormulaContentFragment.newInstance(mFormulaDto)
                        .apply {
                            supportFragmentManager.beginTransaction()
                                    .add(R.id.fragment_content, this, FormulaContentFragment.TAG)
                                    .commit()
                        }
    }
    /**
     * Uses its own tag prefix so that it and mCommentFragment, both CommentFragment instances in
     * the same manager, are looked up separately.
     */
    private val mHotCommentFragment: CommentFragment by lazy {
        (supportFragmentManager.findFragmentByTag("HOT" + CommentFragment.TAG) as CommentFragment?)
                ?: CommentFragment.newInstance(CommunityTypeEnum.FORMULA, mFormulaId, CommentFragment.ListTypeEnum.TYPE_HOT_MIN)
                        .apply {
                            supportFragmentManager.beginTransaction()
                                    .add(R.id.hot_comment, this, "HOT" + CommentFragment.TAG)
                                    .commit()
                        }
    }

    /**
     * When a sort type is picked, the label is switched between its two texts and the full comment
     * list is re-sorted; the featured list is not touched.
     */
    private val mSortPop: SortPopwin by lazy { SortPopwin(this, SortTypeEnum.TIME) { _sort ->
        findViewById<TextView>(R.id.tv_sort).text = if(_sort == SortTypeEnum.TIME) "按时间" else "按热度"
        mCommentFragment.sort(_sort)
    } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_formula_detail)
        // Each like button click disables the button until a result arrives, so only one request
        // is pending at a time. On success the local status flips and the count moves by one, for
        // example 5 liked becomes 4 unliked. On error only the button is re-enabled.
        mViewModel.likeLiveData.observe(this, Observer {
            when (it.state) {
                HttpStateEnum.SUCCESS -> {
                    findViewById<ConstraintLayout>(R.id.btn_like).isEnabled = true
                    mViewModel.formulaDto?.let { dto ->
                        dto.userLikeStatus = !dto.userLikeStatus
                        findViewById<ConstraintLayout>(R.id.btn_like).isSelected = dto.userLikeStatus
                        dto.likeNum += if(dto.userLikeStatus) 1 else -1
                        findViewById<TextView>(R.id.tv_like).text = dto.likeNum.toString()

                    }
                }
                HttpStateEnum.ERROR -> {
                    findViewById<ConstraintLayout>(R.id.btn_like).isEnabled = true
                }
            }
        })
        // Works the same way as the like observer, but for the favourite status and count.
        mViewModel.collectLiveData.observe(this, Observer {
            when (it.state) {
                HttpStateEnum.SUCCESS -> {
                    findViewById<ConstraintLayout>(R.id.btn_collect).isEnabled  = true
                    mViewModel.formulaDto?.let { dto ->
                        dto.userFavoriteStatus = !dto.userFavoriteStatus
                        dto.favoriteNum += if(dto.userFavoriteStatus) 1 else -1
                        findViewById<ConstraintLayout>(R.id.btn_collect).isSelected = dto.userFavoriteStatus
                        findViewById<TextView>(R.id.tv_collect).text = dto.favoriteNum.toString()
                    }
                }
                HttpStateEnum.ERROR -> {
                    findViewById<ConstraintLayout>(R.id.btn_collect).isEnabled = true
                }
            }
        })
        mViewModel.detailLiveData.observe(this, Observer {
            // The load state is passed to checkState only when nothing came in the intent, because
            // otherwise the page is already filled. Success assumes the payload t is non-null.
            if(mFormulaDto == null)
                checkState(it)
            when (it.state) {
                HttpStateEnum.SUCCESS -> {
                    fillData(it.t!!)
                }
            }
        })
        // Posted so it runs after layout, when bg_bar has a measured height; that height is copied
        // to space_snap.
        findViewById<View>(R.id.bg_bar).post(object: Runnable{
            override fun run() {
                val params = findViewById<View>(R.id.space_snap).layoutParams
                params.height = findViewById<View>(R.id.bg_bar).height
                findViewById<View>(R.id.space_snap).layoutParams = params
            }
        })
        findViewById<AppBarLayout>(R.id.app_bar_layout).addOnOffsetChangedListener(object: AppBarLayout.OnOffsetChangedListener{
            override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
                // The offset is zero or negative as the bar collapses. Dividing it by the image
                // height gives the fade, e.g. offset -300 with a 600 px image gives alpha 0.5,
                // capped at 1 once scrolled past the image.
                val p = Math.abs(1F * i / (findViewById<ImageView>(R.id.ivImage).height))
                findViewById<View>(R.id.bg_bar).alpha = if(p > 1) 1F else p
                findViewById<TextView>(R.id.tv_title).alpha = if(p > 1) 1F else p
            }

        })
        // Reading mCommentFragment here adds it to the layout if it is new.
        supportFragmentManager.beginTransaction()
                .show(mCommentFragment)
                .commit()
        // Draws the passed DTO straight away and makes it the shared object, then still asks for
        // the detail so the values are refreshed.
        mFormulaDto?.let {
            fillData(it)
            mViewModel.formulaDto = it
        }
        mViewModel.getDetail()
    }

    /**
     * Can run twice, once with the intent DTO and once with the loaded one; each run replaces the
     * click listeners and rebinds them to the newest dto.
     */
    private fun fillData(dto: FormulaDto) {
        supportFragmentManager.beginTransaction()
                .show(mFormulaContentFragment)
                .commit()
        findViewById<TextView>(R.id.tv_title).text = dto.title
        // A top-flagged title gets the green top icon from Tools.topMethod; a null title becomes
        // an empty string there.
        findViewById<TextView>(R.id.tv_title_2).text = if(dto.topStatus) Tools.topMethod(this, dto.title ?: "", R.drawable.icon_top_green) else dto.title
        GlideApp.with(this@FormulaDetailActivity)
                .load(dto.imgUrl)
                .centerCrop()
                .into(findViewById(R.id.ivImage))
        findViewById<ImageView>(R.id.ivImage).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ImagePreviewActivity.start(this@FormulaDetailActivity, arrayListOf(dto.imgUrl ?: ""))
            }

        })
        GlideApp.with(this)
                .load(dto.face)
                .placeholder(R.drawable.icon_user_placeholder)
                .circleCrop()
                .into(findViewById(R.id.iv_user))
        findViewById<TextView>(R.id.tv_user_name).text = dto.creatorName
        // Joins the area names that are not null with " | ", e.g. division "A", no region,
        // sub-region "C" gives "A | C".
        var info = ""
        dto.divisionName?.let { info += it }
        dto.regionName?.let {
            if (info.isNotEmpty())
                info += " | "
            info += it
        }
        dto.subRegionName?.let {
            if (info.isNotEmpty())
                info += " | "
            info += it
        }
        findViewById<TextView>(R.id.tv_user_area).text = info
        findViewById<TextView>(R.id.tv_time).text = TimeUtils.formatDefault(dto.createTime)
        findViewById<TextView>(R.id.tv_watch).text = dto.browseNum.toString()
        findViewById<TextView>(R.id.tv_like).text = dto.likeNum.toString()
        findViewById<ConstraintLayout>(R.id.btn_like).isSelected = dto.userLikeStatus
        findViewById<ConstraintLayout>(R.id.btn_like).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<ConstraintLayout>(R.id.btn_like).isEnabled = false
                mViewModel.likeFormula()
            }

        })
        findViewById<TextView>(R.id.tv_collect).text = dto.favoriteNum.toString()
        findViewById<ConstraintLayout>(R.id.btn_collect).isSelected = dto.userFavoriteStatus
        findViewById<ConstraintLayout>(R.id.btn_collect).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<ConstraintLayout>(R.id.btn_collect).isEnabled = false
                mViewModel.collectFormula()
            }

        })
        // The featured section, and with it the hot fragment, exists only when there is at least
        // one featured comment; otherwise the section is hidden and the fragment is never created.
        if (dto.bestCommentNum > 0) {
            findViewById<TextView>(R.id.tv_hot_comment_count).text = String.format("精选评论(%d)", dto.bestCommentNum)
            findViewById<ConstraintLayout>(R.id.cl_hot_comment).visibility = View.VISIBLE
            supportFragmentManager.beginTransaction()
                    .show(mHotCommentFragment)
                    .commit()
            findViewById<Button>(R.id.btn_all_hot_comment).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_all_hot_comment).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    HotCommentActivity.start(CommunityTypeEnum.FORMULA, this@FormulaDetailActivity, dto.id, dto.bestCommentNum)
                }

            })
        } else {
            findViewById<ConstraintLayout>(R.id.cl_hot_comment).visibility = View.GONE
        }
        // Opens the comment editor with a shared-element transition from this button. The comment
        // object carries only the formula id.
        findViewById<Button>(R.id.btn_commit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this@FormulaDetailActivity,
                        v, "TRANSITION_EDIT_TEXT")
                CommentMenuDialogActivity.start(this@FormulaDetailActivity,CommunityTypeEnum.FORMULA,
                        options, PostCommentVo("",dto.id, ""))
            }

        })
        // The full-list counter leaves out featured comments, e.g. 10 comments with 3 featured
        // shows 7.
        findViewById<TextView>(R.id.tv_comment_count).text = String.format("全部评论(%d)", dto.commentNum - dto.bestCommentNum)
        findViewById<TextView>(R.id.tv_sort).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PopupWindowCompat.showAsDropDown(mSortPop, findViewById<TextView>(R.id.tv_sort), 0, 0, 0)
            }

        })
    }

    /**
     * Called when a reply is started from a comment. It opens the same editor with the same
     * transition as a new comment, but passes the reply object along.
     */
    override fun reply(replyVo: PostReplyVo) {
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this@FormulaDetailActivity,
                findViewById<Button>(R.id.btn_commit), "TRANSITION_EDIT_TEXT")
        CommentMenuDialogActivity.start(this@FormulaDetailActivity,CommunityTypeEnum.FORMULA,
                options, replyVo)
    }

    /**
     * Does nothing if the shared DTO has not been set yet.
     */
    override fun addComment() {
        mViewModel.formulaDto?.let {
            it.commentNum += 1
            findViewById<TextView>(R.id.tv_comment_count).text = String.format("全部评论(%d)", it.commentNum - it.bestCommentNum)
        }
    }

    override fun removeComment(isHot: Boolean) {
        mViewModel.formulaDto?.let {
            // Removing a featured comment lowers both totals, so the full-list difference stays
            // the same (10/3 becomes 9/2, still 7) and only the featured counter is redrawn.
            if(isHot) {
                it.commentNum -= 1
                it.bestCommentNum -= 1
                findViewById<TextView>(R.id.tv_hot_comment_count).text = String.format("精选评论(%d)", it.bestCommentNum)
            } else {
                it.commentNum -= 1
                findViewById<TextView>(R.id.tv_comment_count).text = String.format("全部评论(%d)", it.commentNum - it.bestCommentNum)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results with this request code are passed on to the full comment list.
        if(requestCode == 1983
                && resultCode == Activity.RESULT_OK)
            mCommentFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // isTiming is true only while the screen is in the foreground.
        mViewModel.isTiming = true
    }

    override fun onPause() {
        super.onPause()
        mViewModel.isTiming = false
    }

    /**
     * Puts the shared DTO, with its changed counts and statuses, in the result for the caller, and
     * runs studyTime before the activity closes.
     */
    override fun finish() {
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_FORMULA_DTO,mViewModel.formulaDto))
        mViewModel.studyTime()
        super.finish()
    }

    companion object {
        const val REQUEST_CODE = 1136
        const val EXTRA_FORMULA_DTO = "FormulaDto"
        const val EXTRA_FORMULA_ID = "FormulaId"
        fun start(fragment: Fragment, formulaDto: FormulaDto){
            start(fragment,formulaDto,null)
        }
        fun start(fragment: Fragment, formulaId: Long){
            start(fragment,null,formulaId)
        }
        /**
         * Both extras are always put, even when null. The screen is started for a result with
         * REQUEST_CODE, so the caller gets the updated DTO back.
         */
        fun start(fragment: Fragment, formulaDto: FormulaDto? = null, formulaId: Long? = null){
            val intent = Intent(fragment.context, FormulaDetailActivity::class.java)
            intent.putExtra(EXTRA_FORMULA_DTO,formulaDto)
            intent.putExtra(EXTRA_FORMULA_ID,formulaId)
            fragment.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
