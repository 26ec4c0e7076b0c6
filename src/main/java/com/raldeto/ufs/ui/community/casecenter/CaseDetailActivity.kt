/*
 * Shows one case in detail: cover image, author line, an HTML body in a WebView, like and favorite
 * toggles, and a hot-comment list plus a full comment list with a sort popup. The case comes
 * either as a CaseDto extra, which is drawn at once, or only as an ID. In both cases getDetail
 * runs and detailLiveData redraws the page through fillData. Like and favorite clicks disable
 * their button and call the ViewModel, and the observers flip the local flag and count when the
 * reply arrives. A JavaScript bridge named "Android" fills mImages with the page's image URLs, and
 * the cover click and in-page image clicks both read that list.
 */
package com.raldeto.ufs.ui.community.casecenter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.Button
import android.widget.FrameLayout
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
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.ImagePreviewActivity
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.lib.utils.Tools
import com.raldeto.ufs.lib.widget.TitleView
import com.raldeto.ufs.ui.IntroduceDialog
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
import kotlin.math.abs

/**
 * The two interfaces let the comment fragments open the reply editor here and keep the comment
 * counters shown on this page in step.
 */
class CaseDetailActivity : BaseActivity(), OnStartReply, CommentCountInterface {
    /**
     * The factory passes mCaseId and mCaseDto into the ViewModel; ViewModelProviders keeps the
     * instance for this activity, so the factory only runs when none exists yet.
     */
    private val mViewModel: CaseDetailViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return CaseDetailViewModel(mCaseId, mCaseDto) as T
            }
        }).get(CaseDetailViewModel::class.java)
    }

    /**
     * A fragment already registered under CommentFragment.TAG is reused first; apply binds to
     * newInstance's result, so the add transaction only runs for a newly created fragment.
     */
    internal val mCommentFragment: CommentFragment by lazy {
        (supportFragmentManager.findFragmentByTag(CommentFragment.TAG) as CommentFragment?) ?: CommentFragment.newInstance(CommunityTypeEnum.CASE, mCaseId)
                .apply {
                    supportFragmentManager.beginTransaction()
                            .add(R.id.fragment_comment, this, CommentFragment.TAG)
                            .commit()
                }
    }

    /**
     * Same lookup-or-create pattern under a "HOT"-prefixed tag, hosting the TYPE_HOT_MIN list in
     * R.id.hot_comment; it is first touched from fillData, and only when bestCommentNum > 0.
     */
    private val mHotCommentFragment: CommentFragment by lazy {
        (supportFragmentManager.findFragmentByTag("HOT" + CommentFragment.TAG) as CommentFragment?) ?: CommentFragment.newInstance(CommunityTypeEnum.CASE, mCaseId, CommentFragment.ListTypeEnum.TYPE_HOT_MIN)
                .apply {
                    supportFragmentManager.beginTransaction()
                            .add(R.id.hot_comment, this, "HOT" + CommentFragment.TAG)
                            .commit()
                }
    }

    private val mIntroduceDialog: IntroduceDialog by lazy {
        // resolveAttribute with resolveRefs = true leaves the resolved colorPrimary in value.data,
        // which is passed on as the dialog's color.
        val value = TypedValue()
        theme.resolveAttribute(R.attr.colorPrimary, value, true)
        IntroduceDialog.newInstance(mViewModel.getIntroduce(), "案例说明", value.data)
    }

    private val mSortPop: SortPopwin by lazy {
        // The popup starts on TIME; the callback sets tv_sort to one label for TIME and the other
        // for any other type, then re-sorts only the main comment list.
        SortPopwin(this, SortTypeEnum.TIME) { it ->
            findViewById<TextView>(R.id.tv_sort).text = if (it == SortTypeEnum.TIME) {
                "按时间"
            } else {
                "按热度"
            }
            mCommentFragment.sort(it)
        }
    }

    internal val mCaseDto: CaseDto? by lazy {
        // Null when the activity was started with an ID only.
        intent.getParcelableExtra<CaseDto>("CaseDto")
    }
    internal val mCaseId: Long by lazy {
        // The DTO's id wins; otherwise the "CaseId" extra is used, falling back to 0 if it is
        // absent.
        mCaseDto?.id
                ?: intent.getLongExtra("CaseId", 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_case_detail)
        // Likes are updated locally instead of reloading: on SUCCESS the flag flips and the count
        // moves by one, e.g. not liked with 4 likes becomes liked with 5. ERROR only re-enables
        // the button, and any other state leaves it disabled.
        mViewModel.likeLiveData.observe(this, Observer {
            if (it.state == HttpStateEnum.SUCCESS) {
                findViewById<ConstraintLayout>(R.id.btn_like).isEnabled = true
                mViewModel.caseDto?.apply {
                    userLikeStatus = !userLikeStatus
                    findViewById<ConstraintLayout>(R.id.btn_like).isSelected = userLikeStatus
                    likeNum += if (userLikeStatus) {
                        1
                    } else {
                        -1
                    }
                    findViewById<TextView>(R.id.tv_like).text = likeNum.toString()
                }
            } else if (it.state == HttpStateEnum.ERROR) {
                findViewById<ConstraintLayout>(R.id.btn_like).isEnabled = true
            }
        })

        // Same local toggle for favorites: favoriteNum rises by one when userFavoriteStatus turns
        // true and falls by one when it turns false.
        mViewModel.collectLiveData.observe(this, Observer {
            if (it.state == HttpStateEnum.SUCCESS) {
                findViewById<ConstraintLayout>(R.id.btn_collect).isEnabled = true
                mViewModel.caseDto?.apply {
                    userFavoriteStatus = !userFavoriteStatus
                    findViewById<ConstraintLayout>(R.id.btn_collect).isSelected = userFavoriteStatus
                    favoriteNum += if (userFavoriteStatus) {
                        1
                    } else {
                        -1
                    }
                    findViewById<TextView>(R.id.tv_collect).text = favoriteNum.toString()
                }
            } else if (it.state == HttpStateEnum.ERROR) {
                findViewById<ConstraintLayout>(R.id.btn_collect).isEnabled = true
            }
        })

        mViewModel.detailLiveData.observe(this, Observer {
            // checkState only applies when no DTO was passed, because only then is the page empty
            // until the detail arrives.
            if (mCaseDto == null) {
                checkState(it)
            }
            if (it.state == HttpStateEnum.SUCCESS) {
                // Any successful load redraws the whole page, and t is assumed non-null on
                // SUCCESS.
                fillData(it.t!!)
            }
        })

        // post waits until bg_bar has been laid out so that its real height can be copied onto
        // space_snap.
        findViewById<View>(R.id.bg_bar).post {
            val layoutParams = findViewById<View>(R.id.space_snap).layoutParams
            layoutParams.height = findViewById<View>(R.id.bg_bar).height
            findViewById<View>(R.id.space_snap).layoutParams = layoutParams
        }

        findViewById<AppBarLayout>(R.id.app_bar_layout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, i ->
            val abs = abs(i / 1F / findViewById<ImageView>(R.id.ivImage).height)
            findViewById<View>(R.id.bg_bar).alpha = if (abs > 1) {
                1F
            } else {
                abs
            }
            findViewById<TextView>(R.id.tv_title).alpha = if (abs > 1) {
                1F
            } else {
                abs
            }
        })
        // Reading mCommentFragment here creates and adds it if needed before it is shown.
        supportFragmentManager.beginTransaction()
                .show(mCommentFragment)
                .commit()

        mCaseDto?.let {
            // Drawing the passed DTO first and handing it to the ViewModel gives the like and
            // favorite observers an object to mutate before the detail request returns.
            fillData(it)
            mViewModel.caseDto = it
        }

        // Called even when a DTO was passed, so the page is refreshed with server data.
        mViewModel.getDetail()
    }

    private fun fillData(caseDto: CaseDto) {
        // fillData can run twice, once for the passed DTO and once for the loaded one;
        // inflaterWebView adds the WebView only once, and the click listeners set here are simply
        // replaced.
        inflaterWebView(caseDto)
        findViewById<TextView>(R.id.tv_title).text = caseDto.caseName
        // Cases with topStatus get their name decorated by Tools.topMethod with the amber top
        // icon.
        findViewById<TextView>(R.id.tv_title_2).text = if (caseDto.topStatus) Tools.topMethod(this@CaseDetailActivity, caseDto.caseName ?: "", R.drawable.icon_top_amber) else caseDto.caseName
        findViewById<TitleView>(R.id.title_view).setRightTextListener(View.OnClickListener {
            mIntroduceDialog.show(supportFragmentManager, IntroduceDialog.TAG)
        })
        GlideApp.with(this).load(caseDto.coverImgUrl)
                .centerCrop()
                .into(findViewById<ImageView>(R.id.ivImage))

        findViewById<ImageView>(R.id.ivImage).setOnClickListener {
            // The list is copied under the same lock getImages uses, so a bridge call cannot
            // change it halfway through the copy.
            ImagePreviewActivity.start(this, synchronized(mImages) { ArrayList(mImages) })
        }

        GlideApp.with(this).load(caseDto.face).placeholder(R.drawable.icon_user_placeholder).circleCrop().into(findViewById<ImageView>(R.id.iv_user))
        findViewById<TextView>(R.id.tv_user_name).text = caseDto.creatorName

        // Joins whichever of division, region and sub-region are non-null with " | " only between
        // present parts; e.g. null, "A", "B" gives "A | B".
        var bu = ""
        caseDto.divisionName?.let {
            bu = "" + it
        }
        caseDto.regionName?.let {
            if (bu.isNotEmpty()) {
                bu += " | "
            }
            bu += it
        }
        caseDto.subRegionName?.let {
            if (bu.isNotEmpty()) {
                bu += " | "
            }
            bu += it
        }

        findViewById<TextView>(R.id.tv_user_area).text = bu
        findViewById<TextView>(R.id.tv_time).text = TimeUtils.formatDefault(caseDto.createTime)
        findViewById<TextView>(R.id.tv_watch).text = caseDto.readNum.toString()
        findViewById<TextView>(R.id.tv_like).text = caseDto.likeNum.toString()
        findViewById<ConstraintLayout>(R.id.btn_like).isSelected = caseDto.userLikeStatus
        findViewById<ConstraintLayout>(R.id.btn_like).setOnClickListener {
            // The button stays disabled until likeLiveData reports SUCCESS or ERROR, which stops a
            // second toggle from being sent while one is pending.
            findViewById<ConstraintLayout>(R.id.btn_like).isEnabled = false
            mViewModel.likeCase()
        }
        findViewById<TextView>(R.id.tv_collect).text = caseDto.favoriteNum.toString()
        findViewById<ConstraintLayout>(R.id.btn_collect).isSelected = caseDto.userFavoriteStatus
        findViewById<ConstraintLayout>(R.id.btn_collect).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.btn_collect).isEnabled = false
            mViewModel.collectCase()
        }

        // The hot section appears only when there are best comments; reading mHotCommentFragment
        // adds that fragment on first use.
        if (caseDto.bestCommentNum > 0) {
            findViewById<TextView>(R.id.tv_hot_comment_count).text = String.format("精选评论(%d)", caseDto.bestCommentNum)
            findViewById<ConstraintLayout>(R.id.cl_hot_comment).visibility = View.VISIBLE
            supportFragmentManager.beginTransaction()
                    .show(mHotCommentFragment)
                    .commit()
            findViewById<Button>(R.id.btn_all_hot_comment).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_all_hot_comment).setOnClickListener {
                HotCommentActivity.start(CommunityTypeEnum.CASE, this, caseDto.id, caseDto.bestCommentNum)
            }
        } else {
            findViewById<ConstraintLayout>(R.id.cl_hot_comment).visibility = View.GONE
        }

        findViewById<Button>(R.id.btn_commit).setOnClickListener {
            // The editor opens with a shared-element transition from the pressed button, and an
            // empty PostCommentVo carrying only the case id starts a top-level comment.
            ActivityOptionsCompat.makeSceneTransitionAnimation(this, it, "TRANSITION_EDIT_TEXT").apply {
                CommentMenuDialogActivity.start(this@CaseDetailActivity, CommunityTypeEnum.CASE, this, PostCommentVo("", caseDto.id, ""))
            }
        }

        // The body is wrapped in a page that links topic.css; because the base URL lies under
        // android_asset, that relative href resolves to the bundled stylesheet.
        val element = "<html>\n" +
                "<head>\n" +
                "    <link rel=\"stylesheet\" type=\"text/css\" href=\"topic.css\"/>\n" +
                "</head>\n" +
                "<body>\n" +
                caseDto.content + "</body>\n" +
                "</html>"
        mWebView.loadDataWithBaseURL("file:///android_asset/topic.css", element, "text/html", "utf-8", null)
        // The main counter leaves out best comments, e.g. 10 comments with 3 best shows 7.
        findViewById<TextView>(R.id.tv_comment_count).text = String.format("全部评论(%d)", caseDto.commentNum - caseDto.bestCommentNum)
        findViewById<TextView>(R.id.tv_sort).setOnClickListener {
            PopupWindowCompat.showAsDropDown(
                    mSortPop,
                    findViewById<TextView>(R.id.tv_sort),
                    0, 0, 0
            )
        }
    }

    private val mWebView: WebView by lazy {
        // Built in code, attached to web_view_parent by the first fillData and destroyed in
        // onDestroy.
        WebView(this)
    }

    /**
     * Holds the cover URL first, followed by the page's image URLs; guarded by synchronized
     * because the bridge and the UI both use it.
     */
    private val mImages = mutableListOf<String>()

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface", "CheckResult", "ClickableViewAccessibility")
    private fun inflaterWebView(caseDto: CaseDto) {
        if (mWebView.parent != null) {
            // Setup runs only once; later fillData calls still reload the HTML through
            // loadDataWithBaseURL.
            return
        }
        findViewById<FrameLayout>(R.id.web_view_parent).addView(
                mWebView
        )
        mWebView.settings.let {
            it.javaScriptEnabled = true
            it.mediaPlaybackRequiresUserGesture = true
        }
        // Called from the page scripts injected in onPageFinished
        mWebView.addJavascriptInterface(object {
            @JavascriptInterface
            fun imagePreview(imgSrc: String) {
                // The index counts the cover at position 0, so it matches the list handed to the
                // preview; a src that is not in the list is ignored.
                val indexOf = mImages.indexOfFirst {
                    it == imgSrc
                }
                if (indexOf >= 0) {
                    ImagePreviewActivity.start(this@CaseDetailActivity, ArrayList(mImages), indexOf)
                }
            }

            @JavascriptInterface
            fun getImages(imagesStr: String) {
                // Keeps only entries ending exactly in .png, .jpg or .jpeg; any other ending,
                // including a query string, drops the URL.
                val pictures = imagesStr.split(",").filter {
                    it.endsWith(".png") || it.endsWith(".jpg") || it.endsWith(".jpeg")
                }
                // The list is rebuilt each time rather than appended, with the cover placed before
                // the page images.
                synchronized(mImages) {
                    mImages.clear()
                    caseDto.coverImgUrl?.let { mImages.add(it) }
                    mImages.addAll(pictures)
                }
            }
        },
                "Android")
        mWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                // Asset URLs load inside the WebView and all other URLs go to an external VIEW
                // intent; returning true means the WebView never loads those itself.
                if (url.startsWith("file:///android_asset")) {
                    view?.loadUrl(url)
                } else {
                    try {
                        startActivity(Intent().apply {
                            action = "android.intent.action.VIEW"
                            data = Uri.parse(url)
                        })
                    } catch (e: ActivityNotFoundException) {
                    }
                }
                return true
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                // Defines registerImageClickAction through a javascript: URL; it points every img
                // onclick at the bridge's imagePreview with that image's src.
                view.loadUrl("javascript:function registerImageClickAction() {\n" +
                        "    var imgs = document.getElementsByTagName(\"img\");\n" +
                        "    var length = imgs.length;\n" +
                        "    for (var i = 0; i < length; i++) {\n" +
                        "        img = imgs[i];\n" +
                        "        img.onclick = function () {\n" +
                        "            Android.imagePreview(this.src)\n" + "        }\n" + "    }\n" + "};")
                // Defines getImages, which joins all img src values with commas and passes the
                // string to the bridge's getImages.
                view.loadUrl("javascript:function getImages() {\n" +
                        "    var imgs = document.getElementsByTagName(\"img\");\n" +
                        "    var length = imgs.length;\n" +
                        "    var imgScr = '';\n" + "    for (var i = 0; i < length; i++) {\n" +
                        "        if (i > 0) {\n" +
                        "            imgScr += ','" + "\n" +
                        "        }\n" +
                        "        imgScr += imgs[i].src;\n" +
                        "    }" + "\n" +
                        "    Android.getImages(imgScr)\n" +
                        "}")

                // The two functions are only invoked here, after the page has finished, so every
                // img in the loaded content is present.
                view.evaluateJavascript("javascript:registerImageClickAction()") {
                }
                view.evaluateJavascript("javascript:getImages()") {

                }

                // Once the page has loaded, the container's height is reset to wrap_content so it
                // fits the rendered content.
                findViewById<FrameLayout>(R.id.web_view_parent).apply {
                    val params = layoutParams
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    layoutParams = params
                }
                findViewById<FrameLayout>(R.id.web_view_parent).post {
                }
            }
        }

        mWebView.webChromeClient = WebChromeClient()
    }

    override fun reply(replyVo: PostReplyVo) {
        // Replies open the same editor, with the transition anchored to btn_commit because no
        // clicked view is passed in.
        ActivityOptionsCompat.makeSceneTransitionAnimation(this, findViewById<Button>(R.id.btn_commit), "TRANSITION_EDIT_TEXT").apply {
            CommentMenuDialogActivity.start(this@CaseDetailActivity, CommunityTypeEnum.CASE, this, replyVo)
        }
    }

    override fun addComment() {
        // Only the local total rises; the shown number stays total minus best.
        mViewModel.caseDto?.let {
            it.commentNum++
            findViewById<TextView>(R.id.tv_comment_count).text = String.format("全部评论(%d)", it.commentNum - it.bestCommentNum)
        }
    }

    override fun removeComment(isHot: Boolean) {
        mViewModel.caseDto?.let { caseDto ->
            if (isHot) {
                caseDto.commentNum--
                caseDto.bestCommentNum--
                findViewById<TextView>(R.id.tv_hot_comment_count).text = String.format("精选评论(%d)", caseDto.bestCommentNum)
            } else {
                caseDto.commentNum--
                findViewById<TextView>(R.id.tv_comment_count).text = String.format("全部评论(%d)", caseDto.commentNum - caseDto.bestCommentNum)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results with this request code reach the comment fragment.
        if (requestCode == 1983 && resultCode == Activity.RESULT_OK) {
            mCommentFragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        // isTiming is true only between onResume and onPause.
        mViewModel.isTiming = true
    }

    override fun onPause() {
        super.onPause()
        mViewModel.isTiming = false
    }

    override fun finish() {
        // Hands the possibly changed DTO (like, favorite and comment counts) back to the caller,
        // and calls studyTime before the activity closes.
        setResult(Activity.RESULT_OK, Intent().putExtra("CaseDto", mViewModel.caseDto))
        mViewModel.studyTime()
        super.finish()
    }

    override fun onDestroy() {
        (mWebView.parent as? ViewGroup)?.removeView(mWebView)
        // The WebView is detached from its parent before it is destroyed.
        mWebView.destroy()
        super.onDestroy()
    }

    companion object {
        const val REQUEST_CODE = 1938
        fun start(fragment: Fragment, caseDto: CaseDto) {
            start(fragment, caseDto, null)
        }

        fun start(fragment: Fragment, caseId: Long) {
            start(fragment, null, caseId)
        }

        /**
         * Both extras are always put; when started by DTO, the DTO's id takes precedence over the
         * ID extra in mCaseId.
         */
        fun start(fragment: Fragment, caseDto: CaseDto? = null, caseId: Long? = null) {
            val intent = Intent(fragment.context, CaseDetailActivity::class.java)
            intent.putExtra("CaseDto", caseDto)
            intent.putExtra("CaseId", caseId)
            fragment.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
