/*
 * Shows a web page inside an in-app WebView, with a title bar whose right button offers to open
 * the same address in an external browser. start() puts the address into the "Url" extra, and
 * onCreate reads it back, sets up the title bar, WebView settings and clients, then loads it.
 * Clicked links stay in this WebView, and a progress bar follows each load. Back presses walk the
 * WebView history before the screen closes.
 */
package com.raldeto.ufs.ui.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.lib.widget.TitleView
import kotlinx.android.synthetic.main.activity_home_web_view.*

class HomeWebViewActivity : BaseActivity() {

    companion object {

        /**
         * Callers should go through this so the address is stored under the "Url" key that
         * onCreate reads.
         */
        fun start(context: Context, url: String) {
            val intent = Intent(context, HomeWebViewActivity::class.java)
            intent.putExtra("Url", url)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_web_view)
        // This is null if the activity was started without the extra; the same value feeds the
        // first load and the browser dialog.
        val url = intent.getStringExtra("Url")
        title_view.setRightButtonListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                AlertDialog.Builder(this@HomeWebViewActivity)
                    .setMessage("确认在浏览器中打开？")
                    .setNegativeButton("取消") { dialog, which ->
                       dialog.dismiss()
                    }
                    .setPositiveButton("确定") { dialog, which ->
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        // This is the address the screen was opened with, captured from onCreate,
                        // not the page currently shown after navigation.
                        intent.data =Uri.parse(url)
                        startActivity(intent)
                        dialog.dismiss()
                    }
                    .create().show()

            }
        })
        title_view.setOnBackClickListener(object : TitleView.OnViewClickListener {
            override fun onClick(view: View) {
                // This routes through the overridden onBackPressed, so the title back button also
                // steps back through WebView history.
                onBackPressed()
            }
        })
        web_view.settings.run {
            javaScriptEnabled =true
            this.supportZoom = true
            this.builtInZoomControls = true
            this.useWideViewPort = true
            domStorageEnabled = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            useWideViewPort=true
            loadWithOverviewMode =true
        }
        web_view.webViewClient = object : WebViewClient(){
            // Loading the URL here and returning true keeps every link navigation inside this
            // WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }
        web_view.setWebChromeClient(object : WebChromeClient() {


            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                progress.progress = newProgress
                // The bar hides at 100 and reappears on any later lower value, for example when a
                // clicked link starts loading at 10.
                if (newProgress == 100) {
                    progress.visibility = View.GONE
                } else {
                    if (progress.visibility == View.GONE) {
                        progress.visibility = View.VISIBLE
                    }
                }
                super.onProgressChanged(view, newProgress)
            }

        })

        // The load runs last, so the first page already uses the settings and clients set above.
        web_view.loadUrl(url)
    }

    override fun onBackPressed() {
        if(web_view.canGoBack()){
            web_view.goBack()
        }else{
            super.onBackPressed()
        }

    }
}
