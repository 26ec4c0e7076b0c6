/*
 * Shows one banner notice: an optional image, a title and HTML details in a web view. start packs
 * the data into intent extras that initView reads back after the layout is inflated; a link tapped
 * in the details opens in HomeWebViewActivity and closes this screen.
 */
package com.raldeto.ufs.ui.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.LinearLayout

import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_banner_notify.*

class BannerNotifyActivity : BaseActivity(), View.OnClickListener {

    private var imgUrl : String? = null
    private var title : String? = null
    private var details : String? = null

    companion object {
        /**
         * The extra keys must match the ones initView reads; null values are passed through and
         * handled there.
         */
        fun start(context: Context, fileUrl: String?, title: String?,content: String?) {
            val intent = Intent(context, BannerNotifyActivity::class.java)
            intent.putExtra("imgUrl", fileUrl)
            intent.putExtra("title", title)
            intent.putExtra("details", content)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_banner_notify)
        setWidth()
        initView()
    }

    private fun setWidth(){
        val dm = windowManager.defaultDisplay
        val params = this.window.attributes
        params.width = dm.width
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initView(){

        val dm = windowManager.defaultDisplay
        // The image keeps a 16:9 box at full display width, e.g. 1080 px wide gives 1080 * 9 / 16
        // = 607 px after integer division.
        val params = LinearLayout.LayoutParams(dm.width, dm.width * 9 / 16)
        banner_img.layoutParams = params

        val intent = intent
        imgUrl = intent.getStringExtra("imgUrl")
        title = intent.getStringExtra("title")
        details = intent.getStringExtra("details")

        if (imgUrl != null)
            GlideApp.with(this).load(imgUrl).into(banner_img)

        // An empty URL is still handed to Glide above, but the view is hidden, just as it is for
        // null.
        if (imgUrl == null || imgUrl!!.isEmpty()) {
            banner_img.visibility = View.GONE
        } else banner_img.visibility = View.VISIBLE

        // A null title leaves the layout's own text in place.
        if (title != null) banner_title.text = title

        banner_back.setOnClickListener(this)
        // A link in the details opens through UrlClickSpan, in HomeWebViewActivity.
        web_view.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                UrlClickSpan(url).onClick(view)
                // Returning true keeps the web view from navigating itself, so the details page
                // stays as loaded.
                return true
            }
        }
        web_view.loadDataWithBaseURL(null, details, "text/html", "utf-8", null)

    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.banner_back -> finish()
        }
    }

    inner class UrlClickSpan(private val link: String) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.color = ds.linkColor    // 使用默认链接颜色
            ds.isUnderlineText = false // 设置连接文字不需要设置下划线，必须要重写否者连接上面会有下划线
        }

        /**
         * This is an inner class so it can finish the enclosing activity after launching the
         * link's page.
         */
        override fun onClick(widget: View) {
            val context = widget.context
            HomeWebViewActivity.start(context, link)
            finish()
        }
    }


}
