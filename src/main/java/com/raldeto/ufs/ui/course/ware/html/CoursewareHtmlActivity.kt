/*
 * Shows an HTML courseware page in a Tencent X5 WebView. It first fetches the saved study record
 * through the view model. It then opens the page with the record's fields appended as query
 * parameters, or with only clientType and id if the fetch fails. The page reports progress by
 * calling Android.recordProgress with JSON, which is parsed and posted through the view model.
 * Lifecycle callbacks switch the view model's timing flag and pause or resume the page's audioBgm
 * element, and finish returns the ware id to the caller.
 */
package com.raldeto.ufs.ui.course.ware.html

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.ui.H5.HtmlRecordDto
import com.raldeto.ufs.ui.course.CourseTypeEnum
import kotlinx.android.synthetic.main.activity_coureseware_html.*

class CoursewareHtmlActivity : BaseActivity() {

    // Holds the page's answer, taken in onPause, on whether the background audio was already
    // paused, so onResume leaves it paused in that case.
    private var isPaused = false
    private val mViewModel: CouresewareHtmlViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                // The factory passes the ware id from the intent, or 0 if the extra is absent,
                // into the view model's constructor.
                return CouresewareHtmlViewModel(intent.getLongExtra(WARE_ID, 0)) as T
            }
        }).get(CouresewareHtmlViewModel::class.java)
    }

    private val uri by lazy { intent.getStringExtra(URI) }
    private val id by lazy { intent.getLongExtra(WARE_ID, 0) }
    private val mFinish by lazy { intent.getBooleanExtra(FINISH, false) }
    private val mGson by lazy { Gson() }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is chosen here because setTheme must run before super.onCreate and
        // setContentView to apply to the inflated layout.
        val cte = intent.getSerializableExtra(COURSE_TYPE_ENUM) as CourseTypeEnum
        when (cte) {
            CourseTypeEnum.MOGUL -> setTheme(R.style.AppTheme_Amber)
            CourseTypeEnum.OFFLINE -> setTheme(R.style.AppTheme_Blue)
            else -> setTheme(R.style.AppTheme_Orange)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coureseware_html)
        // Each state emitted for the record request started by getH5Record below drives the
        // loading indicator and the first page load.
        mViewModel.getRecordLiveData.observe(this, Observer<HttpState<HtmlRecordDto>> {
            when (it.state) {
                HttpStateEnum.LOADING -> {
                    showLoading()
                }
                HttpStateEnum.SUCCESS -> {
                    dismissLoading()
                    // Missing record fields default to 0. For example, uri "u", id 5,
                    // finishedCount 2 and totalCount 10 with the rest null give
                    // u?clientType=Android&id=5&finishedCount=2&totalCount=10&isFinished=0&score=0&suspendData=0;
                    // suspendData is URL-encoded so reserved characters in it stay within one
                    // parameter.
                    web_view.loadUrl("$uri?clientType=Android&id=${id}&finishedCount=${it.t?.finishedCount
                            ?: 0}&totalCount=${it.t?.totalCount ?: 0}&isFinished=${it.t?.isFinished
                            ?: 0}&score=${it.t?.score ?: 0}&suspendData=${Uri.encode((it.t?.suspendData
                            ?: 0).toString())}")
                }
                HttpStateEnum.ERROR -> {
                    dismissLoading()
                    // The page still loads after a failed fetch, just without any saved progress
                    // parameters.
                    web_view.loadUrl("$uri?clientType=Android&id=${id}")
                }
            }
        })
        web_view.apply {
            settings.javaScriptEnabled = true
            // The object is exposed to page scripts under the name Android. Only methods marked
            // with @JavascriptInterface can be called from the page.
            addJavascriptInterface(object : Any() {
                @JavascriptInterface
                fun recordProgress(jsonStr: String) {
                    Log.e("HTML", jsonStr)
                    val dto = mGson.fromJson(jsonStr, HtmlRecordDto::class.java)
                    mViewModel.postH5Record(dto)
                }
            }, "Android")
            // Loading the URL in this view and returning true keeps every link navigation inside
            // this WebView.
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    view?.loadUrl(url)
                    return true
                }

            }
            webChromeClient = WebChromeClient()
        }
        mViewModel.getH5Record(id)
        // When launched with the finish flag, the view model is also asked to mark the study as
        // finished.
        if (mFinish) {
            mViewModel.finishStudy()
        }
    }

    override fun onResume() {
        super.onResume()
        // Study time is counted only while the activity is resumed.
        mViewModel.isTiming = true
        if (!isPaused) {
            // On the first resume isPaused is still false, so playback is requested.
            web_view.evaluateJavascript("javascript:document.getElementById('audioBgm').play();", { })
        }
    }

    override fun onPause() {
        super.onPause()
        mViewModel.isTiming = false
        // Remember whether the background audio was already paused, so onResume only resumes what it paused
        web_view.evaluateJavascript("javascript:(function() {" +
                "var audio = document.getElementById('audioBgm');" +
                "return audio.paused;" +
                "})()", object : ValueCallback<String?> {
            override fun onReceiveValue(value: String?) {
                // evaluateJavascript delivers the script result as a JSON string, so a paused
                // element arrives as the text "true".
                isPaused = value == "true"
                if (!isPaused) {
                    web_view.evaluateJavascript("javascript:document.getElementById('audioBgm').pause();", { })
                }
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        web_view.clearCache(false)
        web_view.destroy()
    }

    override fun finish() {
        // The caller gets the ware id back in onActivityResult under REQUEST_CODE. The study time
        // is reported before super.finish runs.
        setResult(Activity.RESULT_OK, Intent().putExtra(WARE_ID, id))
        mViewModel.studyTime()
        super.finish()
    }

    companion object {

        const val REQUEST_CODE = 13425
        private const val FINISH = "Finish"
        private const val URI = "Uri"
        private const val WARE_ID = "WareId"
        private const val COURSE_TYPE_ENUM = "CourseTypeEnum"
        /**
         * The finish flag defaults to false. All four extras set here are the ones this activity
         * reads back from its intent.
         */
        fun start(context: Activity, typeEnum: CourseTypeEnum, wareId: Long, uri: String, finish: Boolean = false) {
            val intent = Intent(context, CoursewareHtmlActivity::class.java).apply {
                putExtra(URI, uri)
                putExtra(WARE_ID, wareId)
                putExtra(COURSE_TYPE_ENUM, typeEnum)
                putExtra(FINISH, finish)
            }
            context.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
