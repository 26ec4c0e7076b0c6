/*
 * Shows the detail screen of one community activity, opened either with a full ActivitiesDto or
 * with only its id. The view model holds the current ActivitiesDto; this activity observes its
 * LiveData results for like, collect, sign, detail and H5 record, and on success it changes that
 * object's flags and counters in place instead of fetching again. fillData builds the header,
 * counters, sign button and hot and full comment lists. It then shows either an HTML content
 * WebView, whose "Android" JavaScript bridge gathers image URLs for previews, or an H5 progress
 * panel. finish returns the updated DTO to the caller and reports study time; onResume and onPause
 * turn the view model's timing flag on and off.
 */
package com.raldeto.ufs.ui.community.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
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
import com.google.android.material.appbar.AppBarLayout
import com.tencent.smtt.sdk.ValueCallback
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
import com.raldeto.ufs.ui.community.activities.html.ActivitiesHtmlActivity
import com.raldeto.ufs.ui.community.comment.CommentCountInterface
import com.raldeto.ufs.ui.community.comment.CommentFragment
import com.raldeto.ufs.ui.community.comment.CommentMenuDialogActivity
import com.raldeto.ufs.ui.community.comment.HotCommentActivity
import com.raldeto.ufs.ui.community.comment.OnStartReply
import com.raldeto.ufs.ui.community.comment.PostCommentVo
import com.raldeto.ufs.ui.community.comment.PostReplyVo
import com.raldeto.ufs.ui.community.comment.SortPopwin
import com.raldeto.ufs.ui.community.comment.SortTypeEnum
import com.raldeto.ufs.widget.toast
import java.io.File
import kotlin.math.abs

/**
 * The comment fragments reach this activity through OnStartReply and CommentCountInterface, so
 * reply, addComment and removeComment are its callbacks for opening the editor and keeping the
 * comment counters in step.
 */
class ActivitiesDetailActivity : BaseActivity(), OnStartReply, CommentCountInterface {

    companion object {
        /**
         * The starting fragment gets its result under this code; finish always sets RESULT_OK with
         * the current ActivitiesDto attached.
         */
        const val REQUEST_CODE = 1336

        fun start(fragment: Fragment, activitiesDto: ActivitiesDto) {
            start(fragment, activitiesDto, null)
        }

        fun start(fragment: Fragment, activitiesId: Long) {
            start(fragment, null, activitiesId)
        }

        /**
         * Both extras are put even when they are null. On the receiving side the DTO's id wins
         * over ActivitiesId, and a missing ActivitiesId reads as 0.
         */
        fun start(fragment: Fragment, activitiesDto: ActivitiesDto? = null, activitiesId: Long? = null) {
            val intent = Intent(fragment.context, ActivitiesDetailActivity::class.java)
            intent.putExtra("ActivitiesDto", activitiesDto)
            intent.putExtra("ActivitiesId", activitiesId)
            fragment.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    /**
     * The factory is used only when the provider holds no ActivitiesDetailViewModel for this
     * activity, so after recreation the existing instance is returned. The unchecked cast holds
     * because this factory serves only that class.
     */
    internal val mViewModel by lazy {
        ViewModelProviders.of(
            this,
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    return ActivitiesDetailViewModel(mActivitiesId, mActivitiesDto) as T
                }
            })[ActivitiesDetailViewModel::class.java]
    }

    /**
     * The lookup by tag runs first so that a fragment restored after recreation is reused and a
     * second copy is not added. commit is asynchronous, and the first access comes from the show()
     * call in onCreate.
     */
    internal val mCommentFragment: CommentFragment by lazy {
        var fragment = supportFragmentManager.findFragmentByTag(CommentFragment.TAG) as CommentFragment?
        if (fragment == null) {
            fragment = CommentFragment.newInstance(CommunityTypeEnum.ACTIVITIES, mActivitiesId)
            supportFragmentManager.beginTransaction().add(R.id.fragment_comment, fragment, CommentFragment.TAG).commit()
        }
        fragment
    }
    /**
     * A separate "HOT" tag lets this fragment sit beside the full list. It is created only when
     * fillData sees bestCommentNum above zero.
     */
    private val mHotCommentFragment by lazy {
        var fragment = supportFragmentManager.findFragmentByTag("HOT" + CommentFragment.TAG) as CommentFragment?
        if (fragment == null) {
            fragment = CommentFragment.newInstance(
                CommunityTypeEnum.ACTIVITIES,
                mActivitiesId,
                CommentFragment.ListTypeEnum.TYPE_HOT_MIN
            )
            supportFragmentManager.beginTransaction().add(R.id.hot_comment, fragment, "HOT" + CommentFragment.TAG)
                .commit()
        }
        fragment
    }
    /**
     * The theme's colorPrimary is resolved into a colour int for the dialog. Because the dialog is
     * lazy, the introduce text is taken from the view model on first show, and later detail
     * updates do not change it.
     */
    private val mIntroduceDialog by lazy {
        val value = TypedValue()
        theme.resolveAttribute(R.attr.colorPrimary, value, true)
        IntroduceDialog.newInstance(mViewModel.getIntroduce(), "活动说明", value.data)
    }
    /**
     * The popup starts on time order. Its callback relabels tv_sort and asks the full comment list
     * to sort again.
     */
    private val mSortPop by lazy {
        SortPopwin(this, SortTypeEnum.TIME) { sortType ->
            findViewById<TextView>(R.id.tv_sort).text = if (sortType == SortTypeEnum.TIME) "按时间" else "按热度"
            mCommentFragment.sort(sortType)
        }
    }
    private val mActivitiesDto by lazy { intent.getParcelableExtra<ActivitiesDto>("ActivitiesDto") }
    /**
     * Example: a DTO with id 42 gives 42 whatever the ActivitiesId extra holds; no DTO and no
     * extra gives 0.
     */
    private val mActivitiesId by lazy { mActivitiesDto?.id ?: intent.getLongExtra("ActivitiesId", 0) }
    private val mWebView by lazy { WebView(this) }
    /**
     * Holds the URLs the image preview pages through: the cover first, then the content images in
     * page order. The getImages bridge fills it on the UI thread, so it stays empty until the page
     * reports.
     */
    private val mImages: MutableList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activities_detail)
        // The like button is disabled on click and enabled again only on SUCCESS or ERROR. On
        // success the local status is flipped and the count moved by one, e.g. 5 likes and not
        // liked becomes liked with 6.
        mViewModel.likeLiveData.observe(this, Observer {
            when (it.state) {
                HttpStateEnum.SUCCESS -> {
                    findViewById<ConstraintLayout>(R.id.btn_like).isEnabled = true
                    mViewModel.activitiesDto?.also { activitiesDto ->
                        activitiesDto.userLikeStatus = !activitiesDto.userLikeStatus
                        findViewById<ConstraintLayout>(R.id.btn_like).isSelected = activitiesDto.userLikeStatus
                        activitiesDto.likeNum += if (activitiesDto.userLikeStatus) 1 else -1
                        findViewById<TextView>(R.id.tv_like).text = activitiesDto.likeNum.toString()
                    }
                }
                HttpStateEnum.ERROR -> findViewById<ConstraintLayout>(R.id.btn_like).isEnabled = true
            }
        })
        // Works like the like observer: the button is enabled again on success or error, and on
        // success the favourite flag is flipped and favoriteNum is moved by one in the same
        // direction.
        mViewModel.collectLiveData.observe(this, Observer {
            when (it.state) {
                HttpStateEnum.SUCCESS -> {
                    findViewById<ConstraintLayout>(R.id.btn_collect).isEnabled = true
                    mViewModel.activitiesDto?.also { activitiesDto ->
                        activitiesDto.userFavoriteStatus = !activitiesDto.userFavoriteStatus
                        activitiesDto.favoriteNum += if (activitiesDto.userFavoriteStatus) 1 else -1
                        findViewById<ConstraintLayout>(R.id.btn_collect).isSelected = activitiesDto.userFavoriteStatus
                        findViewById<TextView>(R.id.tv_collect).text = activitiesDto.favoriteNum.toString()
                    }
                }
                HttpStateEnum.ERROR -> findViewById<ConstraintLayout>(R.id.btn_collect).isEnabled = true
            }
        })
        // Marking userSigned on success switches the button to the grey confirmed look, so the
        // sign dialog is not offered again for this object.
        mViewModel.signedLiveData.observe(this, Observer {
            if (it.state == HttpStateEnum.SUCCESS) {
                mViewModel.activitiesDto?.also { activitiesDto ->
                    activitiesDto.userSigned = true
                    findViewById<Button>(R.id.btn_signed).setBackgroundResource(R.drawable.bg_button_round_rect_gray)
                    findViewById<Button>(R.id.btn_signed).text = "已确认"
                }
            }
        })
        // When only an id was passed, nothing has been shown yet, so the request state goes to
        // checkState. When a DTO was passed, the pre-filled screen stays and only a success
        // refills it.
        mViewModel.detailLiveData.observe(this, Observer {
            if (mActivitiesDto == null) {
                checkState(it)
            }
            if (it.state == HttpStateEnum.SUCCESS) {
                fillData(it.t!!)
            }
        })
        mViewModel.getRecordLiveData.observe(this, Observer {
            if (it.state == HttpStateEnum.SUCCESS) {
                // Any successful record response shows the H5 panel. A null t means there is no
                // record yet, and the click passes that as a flag to the HTML activity.
                findViewById<View>(R.id.layout_h5).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_h5_status).setOnClickListener { _ ->
                    ActivitiesHtmlActivity.start(
                        this,
                        mActivitiesId,
                        mViewModel.activitiesDto?.fileUrl,
                        it.t != null,
                        findViewById<TextView>(R.id.tv_title).text.toString()
                    )
                }
                if (it.t == null) {
                    findViewById<TextView>(R.id.tv_h5_status).text = "进入活动页面"
                    findViewById<TextView>(R.id.tv_h5_status).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_activities_h5_none,
                        0,
                        0,
                        0
                    )
                    findViewById<TextView>(R.id.tv_h5_ranking).visibility = View.GONE
                } else {
                    findViewById<View>(R.id.layout_h5).visibility = View.VISIBLE
                    // An isFinished of 0 gets the in-progress icon and 1 gets the done icon, both
                    // with a finishedCount/totalCount line. Any other value leaves the text and
                    // icon as they were.
                    when (it.t!!.isFinished) {
                        0 -> {
                            findViewById<TextView>(R.id.tv_h5_status).text = Html.fromHtml(
                                "进入活动页面<br><small>当前进度" + it.t!!.finishedCount + "/" + it.t!!.totalCount + "</small>"
                            )
                            findViewById<TextView>(R.id.tv_h5_status).setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.icon_activities_h5_ing,
                                0,
                                0,
                                0
                            )
                        }
                        1 -> {
                            findViewById<TextView>(R.id.tv_h5_status).text = Html.fromHtml(
                                "进入活动页面<br><small>当前进度" + it.t!!.finishedCount + "/" + it.t!!.totalCount + "</small>"
                            )
                            findViewById<TextView>(R.id.tv_h5_status).setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.icon_activities_h5_done,
                                0,
                                0,
                                0
                            )
                        }
                    }
                    // The rank line appears only if the activity allows showing it, the user has
                    // finished, and idx is present.
                    if (mViewModel.activitiesDto?.showIdx == true && it.t!!.isFinished == 1 && it.t!!.idx != null) {
                        findViewById<TextView>(R.id.tv_h5_ranking).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_h5_ranking).text =
                            Html.fromHtml("我是第 <font color='#FF7733'><big>" + it.t!!.idx + "</big></font> 位完成的")
                    } else {
                        findViewById<TextView>(R.id.tv_h5_ranking).visibility = View.GONE
                    }
                }
            }
        })
        // post waits until layout has run, so bg_bar has its measured height when space_snap is
        // sized to match it.
        findViewById<View>(R.id.bg_bar).post {
            findViewById<View>(R.id.space_snap).apply {
                val layoutParams = layoutParams
                layoutParams.height = this@ActivitiesDetailActivity.findViewById<View>(R.id.bg_bar).height
                this.layoutParams = layoutParams
            }
        }
        findViewById<AppBarLayout>(R.id.app_bar_layout).addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                val alpha = abs(verticalOffset * 1.0f / (findViewById<ImageView>(R.id.ivImage).height))
                findViewById<View>(R.id.bg_bar).alpha = if (alpha > 1) 1f else alpha
                findViewById<TextView>(R.id.tv_title).alpha = if (alpha > 1) 1f else alpha
            })
        // Reading mCommentFragment here creates and adds the full comment list if it is not
        // already there.
        supportFragmentManager.beginTransaction().show(mCommentFragment).commit()
        // A passed DTO is shown at once and stored in the view model before getDetail. The detail
        // request is still always made, and its success refills the screen.
        mActivitiesDto?.also {
            fillData(it)
            mViewModel.activitiesDto = it
        }
        mViewModel.getDetail()
    }

    /**
     * Runs once for a passed DTO and again on each detail success, so click listeners are replaced
     * each time. They capture the activitiesDto given to that call.
     */
    private fun fillData(activitiesDto: ActivitiesDto) {
        findViewById<TextView>(R.id.tv_title).text = activitiesDto.activityName
        // For pinned activities, Tools.topMethod decorates the body title with the orange top
        // icon; the toolbar title stays plain.
        findViewById<TextView>(R.id.tv_title_2).text =
            if (activitiesDto.topStatus) {
                Tools.topMethod(
                    this,
                    activitiesDto.activityName ?: "",
                    R.drawable.icon_top_orange
                )
            } else activitiesDto.activityName
        findViewById<TitleView>(R.id.title_view).setRightTextListener {
            mIntroduceDialog.show(supportFragmentManager, IntroduceDialog.TAG)
        }
        GlideApp.with(this).load(activitiesDto.coverImgUrl).centerCrop().into(findViewById<ImageView>(R.id.ivImage))
        findViewById<ImageView>(R.id.ivImage).setOnClickListener {
            ImagePreviewActivity.start(this, ArrayList(mImages))
        }
        GlideApp.with(this).load(activitiesDto.face).placeholder(R.drawable.icon_user_placeholder).circleCrop()
            .into(findViewById<ImageView>(R.id.iv_user))
        findViewById<TextView>(R.id.tv_user_name).text = activitiesDto.creatorName
        // Joins the names that are not null with " | ". Example: division "A", region null,
        // sub-region "C" gives "A | C". An empty first name adds no separator before the next one.
        var areaStr = ""
        activitiesDto.divisionName?.also {
            areaStr += it
        }
        activitiesDto.regionName?.also {
            if (areaStr.isNotEmpty()) {
                areaStr += " | "
            }
            areaStr += it
        }
        activitiesDto.subRegionName?.also {
            if (areaStr.isNotEmpty()) {
                areaStr += " | "
            }
            areaStr += it
        }
        findViewById<TextView>(R.id.tv_user_area).text = areaStr
        findViewById<TextView>(R.id.tv_time).text = TimeUtils.formatDefault(activitiesDto.createTime)
        findViewById<TextView>(R.id.tv_watch).text = activitiesDto.readNum.toString()
        findViewById<TextView>(R.id.tv_like).text = activitiesDto.likeNum.toString()
        findViewById<ConstraintLayout>(R.id.btn_like).isSelected = activitiesDto.userLikeStatus
        findViewById<ConstraintLayout>(R.id.btn_like).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.btn_like).isEnabled = false
            mViewModel.likeActivities()
        }
        findViewById<TextView>(R.id.tv_collect).text = activitiesDto.favoriteNum.toString()
        findViewById<ConstraintLayout>(R.id.btn_collect).isSelected = activitiesDto.userFavoriteStatus
        findViewById<ConstraintLayout>(R.id.btn_collect).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.btn_collect).isEnabled = false
            mViewModel.collectActivities()
        }
        // The sign button appears only for activities that need signing and are not of type "h5".
        // Its look and label come from userSigned.
        if (activitiesDto.signed && activitiesDto.type != "h5") {
            findViewById<Button>(R.id.btn_signed).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_signed).setBackgroundResource(if (activitiesDto.userSigned) R.drawable.bg_button_round_rect_gray else R.drawable.bg_button_round_rect)
            findViewById<Button>(R.id.btn_signed).text = if (activitiesDto.userSigned) "已确认" else "内容确认"
            // The check reads userSigned on the DTO captured by this fillData call. Confirming the
            // dialog sends the sign request, whose observer updates the button.
            findViewById<Button>(R.id.btn_signed).setOnClickListener {
                if (activitiesDto.userSigned) {
                    toast(this, "已确认")
                } else {
                    AlertDialog.Builder(this)
                        .setMessage("签署确认")
                        .setPositiveButton("确定") { _, _ ->
                            mViewModel.signedActivities()
                        }
                        .setNegativeButton("取消") { _, _ ->

                        }
                        .show()
                }
            }
        } else {
            findViewById<Button>(R.id.btn_signed).visibility = View.GONE
        }
        // The hot section, and the creation of its fragment, happen only when there are best
        // comments. Its button opens the full hot list with the same count.
        if (activitiesDto.bestCommentNum > 0) {
            findViewById<TextView>(R.id.tv_hot_comment_count)
                .text = String.format("精选评论(%d)", activitiesDto.bestCommentNum)
            findViewById<ConstraintLayout>(R.id.cl_hot_comment).visibility = View.VISIBLE
            supportFragmentManager.beginTransaction().show(mHotCommentFragment).commit()
            findViewById<Button>(R.id.btn_all_hot_comment).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_all_hot_comment).setOnClickListener {
                HotCommentActivity.start(
                    CommunityTypeEnum.ACTIVITIES,
                    this,
                    activitiesDto.id,
                    activitiesDto.bestCommentNum
                )
            }
        } else {
            findViewById<ConstraintLayout>(R.id.cl_hot_comment).visibility = View.GONE
        }
        findViewById<Button>(R.id.btn_commit).setOnClickListener {
            // The comment button is the shared element of a "TRANSITION_EDIT_TEXT" transition into
            // the editor. The new comment is tied to this activity's id.
            val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(this, it, "TRANSITION_EDIT_TEXT")
            CommentMenuDialogActivity.start(
                this,
                CommunityTypeEnum.ACTIVITIES,
                compat,
                PostCommentVo("", activitiesDto.id, "")
            )
        }

        // H5 activities fetch their progress record and never create the WebView. All other types
        // render content inside a small HTML page.
        if ("h5" == activitiesDto.type) {
            mViewModel.getH5Record()
        } else {
            inflaterWebView(activitiesDto)
            val htmlData =
                "<html>\n<head>\n    <link rel=\"stylesheet\" type=\"text/css\" href=\"topic.css\"/>\n</head>\n<body>\n${activitiesDto.content}</body>\n</html>"
            // With this base URL, the relative href "topic.css" resolves to the file in the app
            // assets, so the content is styled by it.
            mWebView.loadDataWithBaseURL("file:///android_asset/topic.css", htmlData, "text/html", "utf-8", null)
        }
        // The full-list label leaves best comments out, e.g. commentNum 10 with 3 best shows 7.
        findViewById<TextView>(R.id.tv_comment_count)
            .text = String.format("全部评论(%d)", activitiesDto.commentNum - activitiesDto.bestCommentNum)
        findViewById<TextView>(R.id.tv_sort).setOnClickListener {
            PopupWindowCompat.showAsDropDown(mSortPop, findViewById(R.id.tv_sort), 0, 0, 0)
        }
    }

    /**
     * The parent check makes setup run once. A later fillData keeps the first bridge, which holds
     * the first DTO's cover URL, while the caller still loads the new HTML.
     */
    private fun inflaterWebView(activitiesDto: ActivitiesDto) {
        if (mWebView.parent != null) {
            return
        }
        findViewById<FrameLayout>(R.id.web_view_parent).addView(mWebView)
        val settings = mWebView.settings
        settings.javaScriptEnabled = true
        settings.mediaPlaybackRequiresUserGesture = true
        // Both bridge methods hand their work to runOnUiThread, so mImages is read and written
        // only on the UI thread.
        mWebView.addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun imagePreview(imgSrc: String) {
                runOnUiThread {
                    // Matching is by exact URL. A clicked image missing from the list, such as a
                    // .gif or one clicked before getImages has reported, opens nothing.
                    val index = mImages.indexOfFirst { it == imgSrc }
                    if (index >= 0) {
                        ImagePreviewActivity.start(this@ActivitiesDetailActivity, ArrayList(mImages), index)
                    }
                }
            }

            @JavascriptInterface
            fun getImages(imagesStr: String) {
                // Only URLs ending in .png, .jpg or .jpeg are kept, and the match is case
                // sensitive. For example "a.png,b.gif,c.JPG" keeps only "a.png", and an empty
                // string keeps nothing.
                val images = imagesStr.split(",").filter {
                    it.endsWith(".png") || it.endsWith(".jpg") || it.endsWith(".jpeg")
                }
                runOnUiThread {
                    // The list is cleared before it is refilled, so later page loads replace it
                    // rather than adding duplicates.
                    mImages.clear()
                    activitiesDto.coverImgUrl?.also { mImages.add(it) }
                    mImages.addAll(images)
                }
            }
        }, "Android")
        mWebView.webViewClient = object : WebViewClient() {
            // Local asset links stay in the WebView, all other links open in an external app
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {

                // The method returns true in every case, so the WebView never navigates by itself.
                // Asset URLs are loaded here explicitly.
                if (isAssetUrl(url)) {
                    view?.loadUrl(url)
                } else {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    // 链接
                    intent.data = Uri.parse(url)
                    // The intent is restricted to browsable targets, and component and selector
                    // are cleared so it is matched only by its action, data and category. If no
                    // app can open the link, the exception is swallowed and the tap does nothing.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    try {
                        this@ActivitiesDetailActivity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                }
                return true
            }

            private fun isAssetUrl(url: String): Boolean {
                val uri = Uri.parse(url)
                if (uri.scheme != "file") {
                    return false
                }
                val path = uri.path ?: return false
                val canonical = File(path).canonicalPath
                return canonical == "/android_asset" || canonical.startsWith("/android_asset/")
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)

                // Defines a page function that sets an onclick on each img, which sends that
                // image's src to the bridge's imagePreview.
                val jsFunction = "javascript:function registerImageClickAction() {\n" +
                        "    var imgs = document.getElementsByTagName(\"img\");\n" +
                        "    var length = imgs.length;\n" +
                        "    for (var i = 0; i < length; i++) {\n" +
                        "        img = imgs[i];\n" +
                        "        img.onclick = function () {\n" +
                        "            Android.imagePreview(this.src)\n" +
                        "        }\n" +
                        "    }\n" +
                        "};"
                // Defines a page function that joins every img src with commas and sends the
                // string to the bridge's getImages. A comma inside a URL would split it there.
                val getImagesFunction = "javascript:function getImages() {\n" +
                        "    var imgs = document.getElementsByTagName(\"img\");\n" +
                        "    var length = imgs.length;\n" +
                        "    var imgScr = '';\n" +
                        "    for (var i = 0; i < length; i++) {\n" +
                        "        if (i > 0) {\n" +
                        "            imgScr += ','\n" +
                        "        }\n" +
                        "        imgScr += imgs[i].src;\n" +
                        "    }\n" +
                        "    Android.getImages(imgScr)\n" +
                        "}"
                // The functions are defined through javascript: URLs before the evaluateJavascript
                // calls below invoke them. Each load finishes by registering click handlers and
                // refreshing mImages.
                view.loadUrl(jsFunction)
                view.loadUrl(getImagesFunction)

                view.evaluateJavascript("javascript:registerImageClickAction()", ValueCallback<String> { })
                view.evaluateJavascript("javascript:getImages()", ValueCallback<String> { })
                // Once the page has loaded, the container is switched to wrap_content so its
                // height follows the rendered content.
                findViewById<FrameLayout>(R.id.web_view_parent).apply {
                    val layoutParams = layoutParams
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    this.layoutParams = layoutParams
                }
                findViewById<FrameLayout>(R.id.web_view_parent).post {
                }
            }
        }
        mWebView.webChromeClient = WebChromeClient()
    }

    /**
     * Opens the editor for a reply sent from a comment, using the comment button as the shared
     * element of the transition.
     */
    override fun reply(replyVo: PostReplyVo) {
        val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(
            this,
            findViewById(R.id.btn_commit),
            "TRANSITION_EDIT_TEXT"
        )
        CommentMenuDialogActivity.start(
            this,
            CommunityTypeEnum.ACTIVITIES,
            compat,
            replyVo
        )
    }

    /**
     * Only the full-list label changes, since best comments are counted apart.
     */
    override fun addComment() {
        mViewModel.activitiesDto?.also {
            it.commentNum += 1
            findViewById<TextView>(R.id.tv_comment_count)
                .text = String.format("全部评论(%d)", it.commentNum - it.bestCommentNum)
        }
    }

    /**
     * Removing a hot comment lowers both totals, so the full-list label stays the same, e.g. 10/3
     * becomes 9/2 and still shows 7. Removing a normal comment changes only that label, e.g. 10/3
     * shows 6.
     */
    override fun removeComment(isHot: Boolean) {
        mViewModel.activitiesDto?.also {
            if (isHot) {
                it.commentNum -= 1
                it.bestCommentNum -= 1
                findViewById<TextView>(R.id.tv_hot_comment_count)
                    .text = String.format("精选评论(%d)", it.bestCommentNum)
            } else {
                it.commentNum -= 1
                findViewById<TextView>(R.id.tv_comment_count)
                    .text = String.format("全部评论(%d)", it.commentNum - it.bestCommentNum)
            }
        }
    }

    /**
     * Request code 1983 is passed to the comment fragment only with RESULT_OK. Code 1340 reloads
     * the H5 record whatever its result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1983 && resultCode == RESULT_OK) {
            mCommentFragment.onActivityResult(requestCode, resultCode, data)
        } else if (requestCode == 1340) {
            mViewModel.getH5Record()
        }
    }

    override fun onResume() {
        super.onResume()
        // Timing is on only while the activity is resumed, so paused time is left out of what
        // studyTime reports.
        mViewModel.isTiming = true
    }

    override fun onPause() {
        super.onPause()
        mViewModel.isTiming = false
    }

    /**
     * The result is set before super.finish so the caller gets the DTO with its updated counters
     * and flags.
     */
    override fun finish() {
        setResult(RESULT_OK, Intent().putExtra("ActivitiesDto", mViewModel.activitiesDto))
        mViewModel.studyTime()
        super.finish()
    }

    override fun onDestroy() {
        (mWebView.parent as? ViewGroup)?.removeView(mWebView)
        // The WebView is taken out of its parent before destroy is called.
        mWebView.destroy()
        super.onDestroy()
    }
}
