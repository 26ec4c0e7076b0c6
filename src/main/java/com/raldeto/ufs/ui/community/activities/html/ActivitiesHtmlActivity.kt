/*
 * Hosts an activity web page in a com.tencent.smtt WebView and keeps its progress in sync with the
 * server through ActivitiesHtmlViewModel. onCreate first subscribes to the view model's LiveData
 * streams, then sets up the WebView and a JavaScript bridge named "Android", and last calls
 * getH5Record, whose result decides which URL is loaded. The page calls bridge methods to post
 * progress, node changes and prize results, and server replies flow back into the page through
 * evaluateJavascript calls. The fields isError, isRequestTotalCount and dto are shared between the
 * bridge, the WebViewClient and the observers. Lifecycle callbacks pause and resume the page's
 * background audio, and finish always reports RESULT_OK to the caller.
 */
package com.raldeto.ufs.ui.community.activities.html

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.ui.H5.HtmlNodeRecordDto
import com.raldeto.ufs.ui.H5.HtmlNodeRecordJson
import com.raldeto.ufs.ui.H5.HtmlRecordDto
import com.raldeto.ufs.ui.H5.HtmlToAllRecordDto
import kotlinx.android.synthetic.main.activity_activities_html.*

class ActivitiesHtmlActivity : BaseActivity() {
    // Set by webToAppSendUpdateNode just before nodeH5Record is called, and read by the
    // nodeRecordLiveData observer; the local vals named dto elsewhere shadow it.
    private lateinit var dto: HtmlNodeRecordDto
    private val mViewModel: ActivitiesHtmlViewModel by lazy {
        // 如果ViewModel有带参构构造方法，需要使用工厂，否则报错
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                // The factory passes the activity id from the intent to the view model
                // constructor, or 0 when the extra is absent.
                return ActivitiesHtmlViewModel(intent.getLongExtra("ActivitiesId",0)) as T
            }
        })[ActivitiesHtmlViewModel::class.java]
    }
    // These lazy extras are the keys written by start in the companion object; a missing flag
    // reads as false and a missing id as 0.
    private val uri: String? by lazy { intent.getStringExtra("Uri") }
    private val id: Long by lazy { intent.getLongExtra("ActivitiesId", 0) }
    private val isProgress: Boolean by lazy { intent.getBooleanExtra("IsHtmlProgress", false) }
    private val activityName: String? by lazy { intent.getStringExtra("ActivityName") }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme_Orange) // 设置主题
        super.onCreate(savedInstanceState)
        window.setFormat(PixelFormat.TRANSLUCENT)
        setContentView(R.layout.activity_activities_html)

        // Fed by getH5Record at the end of onCreate. On success the saved progress is put into the
        // query; a missing field falls back to 0, so finishedCount 3 with no totalCount gives
        // "finishedCount=3&totalCount=0".
        mViewModel.getRecordLiveData.observe(this, Observer {
            when (it.state) {
                HttpStateEnum.LOADING -> {
                    showLoading()
                }
                HttpStateEnum.SUCCESS -> {
                    dismissLoading()
                    // suspendData is URI-encoded because it is free text inside the query; with no
                    // result it encodes the string "0".
                    web_view.loadUrl("$uri?clientType=Android" +
                            "&id=$id" +
                            "&finishedCount=${it.t?.finishedCount ?: 0}" + // 已完成题数
                            "&totalCount=${it.t?.totalCount ?: 0}" + // 总共题数
                            "&isFinished=${it.t?.isFinished ?: 0}" + // 整体是否完成
                            "&score=${it.t?.score ?: 0}" + // 总分数
                            "&suspendData=${Uri.encode("${it.t?.suspendData ?: 0}")}"
                    )
                }
                HttpStateEnum.ERROR -> {
                    dismissLoading()

                    // On failure the page still opens, but with only the client type and id, so it
                    // starts without saved progress.
                    web_view.loadUrl("$uri?clientType=Android" +
                            "&id=$id"
                    )

                }
            }
        })

        // 所有节点状态
        mViewModel.getRecordAllLiveData.observe(this, Observer {
            when (it.state) {
                HttpStateEnum.LOADING -> {
                    showLoading()
                }
                HttpStateEnum.SUCCESS -> {
                    dismissLoading()
                    // Booleans become 1 or 0 for the page. For example, a node with finish true
                    // and currentFinishStatus false is sent as isFinished 1 and
                    // currentFinishStatus 0.
                    val dto = HtmlToAllRecordDto()
                    dto.currentnode = it.t?.currentNode // 当前进度
                    val list = arrayListOf<HtmlToAllRecordDto.NodesBean>().apply {
                        it.t?.list?.forEach {
                            this.add(HtmlToAllRecordDto.NodesBean().apply {
                                this.currentFinishStatus =
                                    if (it.currentFinishStatus) 1 else 0
                                this.indexId = it.indexId
                                this.isFinished = if (it.finish) 1 else 0
                            })
                        }
                    }
                    dto.nodes = list

                    // Gson output is placed directly as a JavaScript object literal, not as a
                    // quoted string, and the callback ignores the return value.
                    web_view.evaluateJavascript(
                        "javascript:appToWebSendNodesInfo(${Gson().toJson(dto)})"
                    ) {
                    }
                }
                HttpStateEnum.ERROR -> {
                    dismissLoading()
                    // The dialog cannot be dismissed. "Retry" calls getH5AllRecord again, which
                    // feeds this same observer, and "exit" calls finish, which still returns
                    // RESULT_OK.
                    AlertDialog.Builder(this).apply {
                        setTitle("提示")
                        setMessage("活动页面获取失败")
                        setCancelable(false)
                        setPositiveButton(
                            "重新获取"
                        ) { dialog, which ->
                            mViewModel.getH5AllRecord()
                        }
                        setNegativeButton("退出") { _, _ ->
                            finish()
                        }
                        show()
                    }
                }
            }
        })
        mViewModel.postRecordLiveData.observe(this, Observer {
            when (it.state) {
                HttpStateEnum.ERROR -> {
                    Log.e("HTML", "")
                }
            }
        })

        //当前节点状态
        mViewModel.nodeRecordLiveData.observe(this, Observer {
            when (it.state) {
                HttpStateEnum.SUCCESS -> {
                    // The rank is fetched only when the node last reported by the page has indexId
                    // "J" and finish 1.
                    if (dto.indexId == "J" && dto.finish == 1) {
                        mViewModel.getH5UserRank()
                    }
                }
                HttpStateEnum.ERROR -> {
                    Log.e("HTML", "")
                }
            }
        })
        // 改变节点状态
        mViewModel.updateNodeRecordLiveData.observe(this, Observer {
            when (it.state) {
                HttpStateEnum.ERROR -> {
                    Log.e("HTML", "")
                }
            }
        })
        mViewModel.userRankLiveData.observe(this, Observer {
            when (it.state) {
                HttpStateEnum.LOADING -> {
                    showLoading()
                }
                HttpStateEnum.SUCCESS -> {
                    dismissLoading()
                    // rank, canDraw and prize are passed as single-quoted strings, so a null value
                    // arrives in the page as the text "null".
                    web_view.evaluateJavascript(
                        "javascript:appToWebSendRank(\'${it.t?.rank}" +
                                "\',\'${it.t?.canDraw}" +
                                "\',\'${it.t?.prize}" +
                                "\')"
                    ) {
                    }
                }
                HttpStateEnum.ERROR -> {
                    dismissLoading()
                    Log.e("HTML", "")
                }
            }
        })
        mViewModel.updatePrizeLiveData.observe(this, Observer {
            when (it.state) {
                HttpStateEnum.ERROR -> {
                    Log.e("HTML", "")
                }
            }
        })
        // clearCache(true) also removes disk-cached files, so each opening fetches the page
        // resources again.
        web_view.clearCache(true)
        web_view.settings.javaScriptEnabled = true // 如果访问的页面中有Javascript，则webview必须设置支持Javascript
        // Page scripts call these methods as Android.methodName once the object is registered
        // below.
        val jsBridge = object : Any() {
            @JavascriptInterface
            fun recordProgress(jsonStr: String) { // 绑定接口，在网页中写js调用
                Log.e("HTML", jsonStr)
                val dto = mGson.fromJson(jsonStr, HtmlRecordDto::class.java)
                mViewModel.postH5Record(dto)
            }
            @JavascriptInterface
            fun webToAppSendUpdateNode(jsonStr: String) { // 绑定接口，在网页中写js调用
                val json = mGson.fromJson(jsonStr, HtmlNodeRecordJson::class.java)
                dto = HtmlNodeRecordDto().apply {
                    this.indexId = json?.indexId
                    this.currentFinishStatus = json?.currentFinishStatus != 0
                    // currentFinishStatus becomes true for any value other than 0.
                    this.finish = json.isFinished
                }
                mViewModel.nodeH5Record(dto)
            }
            @JavascriptInterface
            fun webToAppSendCurrentNode(indexId: String) { // 绑定接口，在网页中写js调用
                // indexId 形如 "前缀_节点"，以 "_" 分隔
                val list = indexId.split("_")
                // For example, "3_J" splits into "3" and "J". "3" goes into the one-time record
                // post and "J" into updateNodeH5Record. An id without "_" is ignored. A
                // non-numeric prefix makes toInt throw NumberFormatException.
                if (list.size > 1) {
                    // The one-time post happens only when the page was not opened in progress
                    // mode.
                    if (!isProgress && !isRequestTotalCount) {
                        // The flag is set before posting, so only the first qualifying call posts,
                        // even if that post fails.
                        isRequestTotalCount = true
                        val dto = HtmlRecordDto(id, "", 0, list[0].toInt(), 0, 0, "")
                        mViewModel.postH5Record(dto)
                    }
                    mViewModel.updateNodeH5Record(list[1]) // 修改节点属性
                }
            }
            @JavascriptInterface
            fun webToAppGetRank(item: String) { // 绑定接口，在网页中写js调用
                // The item argument is not used; every call just asks the view model for the rank.
                mViewModel.getH5UserRank()
            }

            @JavascriptInterface
            fun webToAppSendPrizeDrawResult(prize: String) { // 绑定接口，在网页中写js调用
                mViewModel.updatePrizeH5Record(prize)
            }
        }
        web_view.addJavascriptInterface(jsBridge, "Android")
        web_view.setWebViewClient(object : WebViewClient() {
            // The bridge stays attached only while navigating within the base page's origin.
            // Moving to another scheme, host or port removes "Android", and coming back adds it
            // again.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (isSameOrigin(url)) {
                    view?.addJavascriptInterface(jsBridge, "Android")
                } else {
                    view?.removeJavascriptInterface("Android")
                }
                view?.loadUrl(url) // 使用WebView加载显示url
                // Each new navigation clears the error flag, so onPageFinished judges only the
                // page that is loading now.
                isError = false
                return true // 返回true，代表事件已处理，事件流到此终止
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures count as errors; failed sub-resources are ignored.
                if (request?.isForMainFrame == true) {
                    isError = true
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Node state is fetched only when the page itself has not failed to load since the
                // last navigation (a failed image or script does not count), and only for activity
                // ids 17 and 19.
                if (!isError) {
                    if (id == 17L || id == 19L) {
                        mViewModel.getH5AllRecord()
                    }
                }
            }
        }) // 覆盖WebView默认使用第三方或者系统默认浏览器打开网页的行为，使网页用WebView打开
        web_view.setWebChromeClient(WebChromeClient())
        // This starts the chain: the WebView loads nothing until this request's LiveData reports
        // SUCCESS or ERROR.
        mViewModel.getH5Record()
    }

    private var isError = false // 是否已经出错
    private var isRequestTotalCount = false // 是否已经请求了活动总计数

    private fun isSameOrigin(url: String?): Boolean {
        val base = Uri.parse(uri ?: return false)
        val target = Uri.parse(url ?: return false)
        return base.scheme.equals(target.scheme, ignoreCase = true) &&
                base.host.equals(target.host, ignoreCase = true) &&
                base.port == target.port
    }

    // The background audio plays again only if onPause found it playing. isPaused starts false, so
    // the first resume also calls play.
    override fun onResume() {
        super.onResume()
        if (!isPaused)
            web_view.evaluateJavascript("javascript:document.getElementById('audioBgm').play();") {

            }
    }

    // Written from the asynchronous evaluateJavascript callback in onPause, so it records the
    // audio state at the last pause.
    private var isPaused = false
    override fun onPause() {
        super.onPause()
        // The script returns the element's paused state. The callback receives it JSON-serialized
        // as "true" or "false", and only playing audio is paused.
        web_view.evaluateJavascript(
            "javascript:(function() {" +
                    "var audio = document.getElementById('audioBgm');" +
                    "return audio.paused;" +
                    "})()"
        ) {
            isPaused = it == "true"
            if (!isPaused)
                web_view.evaluateJavascript(
                    "javascript:document.getElementById('audioBgm').pause();"
                ) {
                }
        }
    }

    companion object {
        /**
         * Request code passed to startActivityForResult, which the caller can use to match the
         * result.
         */
        const val REQUEST_CODE = 1340

        fun start(
            context: Activity,
            activitiesId: Long,
            uri: String?,
            isProgress: Boolean,
            activityName: String
        ) {
            // Launches for a result so the caller is notified when the page closes; the extra keys
            // must match the lazy reads above.
            context.startActivityForResult(Intent(
                context,
                ActivitiesHtmlActivity::class.java
            ).apply {
                this.putExtra("Uri", uri)
                this.putExtra("ActivitiesId", activitiesId)
                this.putExtra("IsHtmlProgress", isProgress)
                this.putExtra("ActivityName", activityName)
            }, REQUEST_CODE)
        }
    }

    override fun onDestroy() {
        // The cache is cleared and the WebView destroyed before super.onDestroy.
        if (web_view != null) {
            web_view.clearCache(true)
            web_view.destroy()
        }
        super.onDestroy()
    }

    override fun finish() {
        // Every route through finish, including the dialog's exit button, reports RESULT_OK.
        setResult(Activity.RESULT_OK)
        super.finish()
    }

    // One shared Gson parses bridge input, while the observers create their own Gson to serialize
    // node data.
    private val mGson: Gson by lazy {
        Gson()
    }
}
