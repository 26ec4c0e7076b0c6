/*
 * Shows a case preview. It draws the passed CaseDto at once, then asks the view model for fresh
 * details and draws them again. The case's HTML content is placed in a page that links a
 * stylesheet and shown in a WebView built in code. After each page load, injected JavaScript sends
 * the page's image URLs into mImages and sends image taps back to the activity, which opens the
 * image previewer. The JavaScript bridge methods run on a background thread, so every access to
 * mImages is either locked or works on a copy.
 */
package com.raldeto.ufs.ui.community.casecenter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.ImagePreviewActivity
import com.raldeto.ufs.R
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.lib.utils.Tools

/**
 *<pre>
 *  后台案例预览
 *</pre>
 */
class CaseCenterPreviewActivity : BaseActivity() {

    companion object {
        /**
         * Passed to startActivityForResult so the caller can match the result when this screen
         * closes.
         */
        const val REQUEST_CODE: Int = 1234

        fun start(activity: Activity, caseDto: CaseDto) {
            val intent = Intent(activity, CaseCenterPreviewActivity::class.java)
            intent.putExtra("CaseDto", caseDto)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    private val mCaseDto by lazy { intent.getParcelableExtra<CaseDto>("CaseDto") }
    /**
     * Uses the id of the passed CaseDto when there is one. Otherwise it reads a "CaseId" long
     * extra, which is 0 when the extra is absent.
     */
    private val mCaseId by lazy { mCaseDto?.id ?: intent.getLongExtra("CaseId", 0) }

    /**
     * Created lazily in code. It is attached to web_view_parent only on the first fillData call.
     */
    private val mWebView by lazy { WebView(this@CaseCenterPreviewActivity) }

    private val mViewModel by lazy {
            ViewModelProviders.of(this@CaseCenterPreviewActivity).get(CaseCenterPreviewViewModel::class.java)
    }

    /**
     * Holds the cover image URL followed by the page's image URLs, in page order. getImages writes
     * it on the bridge thread and the main thread reads it.
     */
    private val mImages: MutableList<String> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_case_center_preview)

        // The local pass uses formNet false, so the author block is filled from the logged-in
        // user. Without a CaseDto nothing is drawn or requested.
        mCaseDto?.let { caseDto -> fillData(caseDto, false) }
        mCaseDto?.let { caseDto -> mViewModel.previewData(caseDto.id) }

        mViewModel.mPreviewLiveData.observe(this, Observer { state ->
            checkState(state)
            // Each state goes through checkState first. Only a SUCCESS with a non-null body
            // redraws, with formNet true, so the author fields from the local pass stay as they
            // are.
            if (state.state == HttpStateEnum.SUCCESS) {
                state.t?.let { caseDto -> fillData(caseDto, true) }
            }
        })
    }

    private fun inflaterWebView(caseDto: CaseDto) {
        // fillData runs once for the local data and again for the network data. This guard stops a
        // second addView and a second bridge and client setup.
        if (mWebView.parent != null) {
            return
        }
        findViewById<FrameLayout>(R.id.web_view_parent).addView(mWebView) // 添加WebView到布局
        mWebView.settings.run {
            javaScriptEnabled = true
            mediaPlaybackRequiresUserGesture = true
        }

        // 添加点击放大图片事件
        mWebView.addJavascriptInterface(object : Any() {
            // Works on a copy. The tapped src must exactly match a listed URL, so taps on
            // filtered-out images, or taps before getImages has run, do nothing.
            @JavascriptInterface
            fun imagePreview(imgSrc: String) {
                val images = synchronized(mImages) { ArrayList(mImages) }
                val i = images.indexOf(imgSrc)
                if (i >= 0) {
                    ImagePreviewActivity.start(this@CaseCenterPreviewActivity, images, i)
                }
            }

            @JavascriptInterface
            fun getImages(imagesStr: String) {
                // 只保留png、jpg、jpeg图片
                val images = imagesStr.split(",").filter { it.endsWith(".png") || it.endsWith(".jpg") || it.endsWith(".jpeg") }
                // The whole clear-and-refill happens under one lock, so a reader never copies a
                // half-built list.
                synchronized(mImages) {
                    mImages.clear()  // 清空
                    caseDto.coverImgUrl?.let { mImages.add(it) } // 添加头图
                    mImages.addAll(images) // 添加图片
                }
            }
        }, "Android")

        mWebView.webViewClient = object : WebViewClient() {
            // Asset URLs load inside the WebView. Any other URL goes to an external app through
            // ACTION_VIEW, and is ignored if no app handles it. Returning true in both cases keeps
            // the WebView from navigating by itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                if (url.startsWith("file:///android_asset")) {
                    view?.loadUrl(url)
                } else {
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    intent.data = Uri.parse(url)
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                }

                return true
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                // The two functions are defined first and called below. One sets onclick on every
                // img to call Android.imagePreview. The other joins all img srcs with commas and
                // passes the result to Android.getImages.
                view.loadUrl("javascript:" + "function registerImageClickAction() {\n" +
                        "    var imgs = document.getElementsByTagName(\"img\");\n" +
                        "    var length = imgs.length;\n" +
                        "    for (var i = 0; i < length; i++) {\n" +
                        "        img = imgs[i];\n" +
                        "        img.onclick = function () {\n" +
                        "            Android.imagePreview(this.src)\n" +
                        "        }\n" +
                        "    }\n" +
                        "};")

                view.loadUrl("javascript:" + "function getImages() {\n" +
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
                        "}")

                // The callbacks ignore the returned values, because the data comes back through
                // the Android bridge instead.
                view.evaluateJavascript("javascript:registerImageClickAction()", ValueCallback<String> { })
                view.evaluateJavascript("javascript:getImages()", ValueCallback<String> { })

                findViewById<FrameLayout>(R.id.web_view_parent).let { layout ->
                    val layoutParams = layout.layoutParams
                    // Resets the container height to WRAP_CONTENT once the content has loaded.
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    findViewById<FrameLayout>(R.id.web_view_parent).layoutParams = layoutParams
                    findViewById<FrameLayout>(R.id.web_view_parent).post { }
                }
            }
        }

        mWebView.setWebChromeClient(WebChromeClient())
    }

    /**
     * formNet marks data from the network. The author avatar, nickname and "division | region |
     * subregion" line come from UserApp.user, and only on the local pass. When topStatus is set,
     * the second title gets the top icon through Tools.topMethod, with an empty name used in place
     * of null.
     */
    @SuppressLint("SetTextI18n")
    private fun fillData(caseDto: CaseDto, formNet: Boolean) {
        inflaterWebView(caseDto)

        findViewById<TextView>(R.id.tv_title).text = caseDto.caseName
        findViewById<TextView>(R.id.tv_title_2).text = if (caseDto.topStatus) {
            Tools.topMethod(this@CaseCenterPreviewActivity, caseDto.caseName
                    ?: "", R.drawable.icon_top_amber)
        } else {
            caseDto.caseName
        }
        GlideApp.with(this).load(caseDto.coverImgUrl).centerCrop().into(findViewById(R.id.ivImage))
        findViewById<ImageView>(R.id.ivImage).setOnClickListener {
            // Tapping the cover opens the previewer on a copy of the whole list, with the cover
            // first.
            ImagePreviewActivity.start(this@CaseCenterPreviewActivity, synchronized(mImages) { ArrayList<String>(mImages) })
        }

        if (!formNet) {
            GlideApp.with(this)
                    .load(UserApp.user?.face)
                    .placeholder(R.drawable.icon_user_placeholder)
                    .circleCrop()
                    .into(findViewById(R.id.iv_user))
            findViewById<TextView>(R.id.tv_user_name).text = UserApp.user?.nickName
            findViewById<TextView>(R.id.tv_user_area).text = "${UserApp.user?.divisionName} | ${UserApp.user?.regionName} | ${UserApp.user?.subregionName}"
        }

        findViewById<TextView>(R.id.tv_time).text = TimeUtils.formatDefault(caseDto.createTime)
        findViewById<TextView>(R.id.tv_watch).text = "${caseDto.readNum}"

        // The case content goes into the body as raw HTML, next to a relative link to topic.css.
        val body = "<html>\n" +
                "<head>\n" +
                "    <link rel=\"stylesheet\" type=\"text/css\" href=\"topic.css\"/>\n" +
                "</head>\n" +
                "<body>\n" +
                "${caseDto.content}</body>\n" +
                "</html>"
        // With this asset base URL, the relative "topic.css" link resolves to the bundled asset.
        mWebView.loadDataWithBaseURL("file:///android_asset/topic.css", body, "text/html", "utf-8", null)
    }

    override fun onDestroy() {
        (mWebView.parent as? ViewGroup)?.removeView(mWebView)
        mWebView.destroy()
        super.onDestroy()
    }
}
