/*
 * start passes the URL, the name and an optional theme through the intent. onCreate applies the
 * theme before super.onCreate, then either fails at once on an empty URL or calls download with a
 * cache file named after the URL's hash. download streams the body on the io scheduler and reports
 * each step to mDownloadListener on the UI thread. The listener drives the progress text and
 * finally loads the file into the PDFView. The subscription is added to mDisposable.
 */
package com.raldeto.ufs.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.github.barteksc.pdfviewer.PDFView
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.utils.DownloadListener
import com.raldeto.ufs.widget.add
import com.raldeto.ufs.widget.toast
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Shows a PDF from a URL: it is downloaded into the cache once, then rendered. An optional theme
 * colours the screen like the one that opened it.
 */
class PDFActivity : BaseActivity() {

    companion object {
        /**
         * A themeRes of 0 means the activity keeps its own theme.
         */
        fun start(context: Context, url: String?, name: String?, themeRes: Int = 0) {
            val intent = Intent(context, PDFActivity::class.java)
            intent.putExtra("Url", url)
            intent.putExtra("Name", name)
            intent.putExtra("ThemeRes", themeRes)
            context.startActivity(intent)
        }
    }

    private val tvProgress by lazy { findViewById<TextView>(R.id.tv_pdf_progress) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme has to come before super.onCreate and setContentView, so the views inflate with
        // that theme's colours.
        val themeRes = intent.getIntExtra("ThemeRes", 0)
        if (themeRes != 0) {
            setTheme(themeRes)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        findViewById<TextView>(R.id.btn_pdf_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_pdf_title).text = intent.getStringExtra("Name")
        val url = intent.getStringExtra("Url")
        if (url.isNullOrEmpty()) {
            mDownloadListener.onFail("文件地址为空")
        } else {
            // The file name is the URL's hashCode; for example, a hash of -12345 gives
            // pdf/-12345.pdf. The same URL always maps to the same file, so it is downloaded only
            // once.
            download(url, File(File(cacheDir, "pdf"), "${url.hashCode()}.pdf"))
        }
    }

    /**
     * A file already in the cache is shown at once; otherwise the body is written to a temporary
     * file that is renamed when complete, so a broken download is never shown.
     */
    private fun download(url: String, file: File) {
        if (file.exists()) {
            mDownloadListener.onFinish(file.path)
            return
        }
        mDownloadListener.onStart()
        Single.fromCallable {
            // execute runs the request synchronously on this io thread. A null body, as Retrofit
            // returns for an error response, fails the Single with that message.
            val body = HttpApp.fileApi.download(url).execute().body()
                    ?: throw IllegalStateException("下载失败")
            // Creates the pdf folder under the cache directory on first use.
            file.parentFile?.mkdirs()
            val temp = File(file.path + ".tmp")
            val total = body.contentLength()
            body.byteStream().use { input ->
                temp.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    var last = -1
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        // Percent is computed from bytes so far; 4,096 of 8,192 bytes gives 50. An
                        // unknown length, where contentLength is -1 or 0, gives -1, which the
                        // listener shows as text without a number.
                        val progress = if (total > 0) (done * 100 / total).toInt() else -1
                        // Posting only when the percent changes limits UI posts to at most 101 for
                        // a known length, instead of one per 8 KB buffer.
                        if (progress != last) {
                            last = progress
                            runOnUiThread { mDownloadListener.onProgress(progress) }
                        }
                    }
                }
            }
            // A failed rename fails the Single and leaves only the .tmp file, so no file exists
            // under the final name and the next start downloads again.
            if (!temp.renameTo(file)) throw IllegalStateException("下载失败")
            file.path
        }
                .subscribeOn(Schedulers.io())
                .subscribe({ path -> runOnUiThread { mDownloadListener.onFinish(path) } },
                        { e -> runOnUiThread { mDownloadListener.onFail(e.message ?: "下载失败") } })
                .add(mDisposable)
    }

    /**
     * Every callback touches views and runs on the UI thread. onFinish and onFail return early
     * once the activity is finishing.
     */
    private val mDownloadListener = object : DownloadListener {
        override fun onStart() {
            // Shows 0% at once, before the first bytes arrive.
            onProgress(0)
        }

        override fun onProgress(progress: Int) {
            tvProgress.visibility = View.VISIBLE
            tvProgress.text = if (progress >= 0) "正在加载 $progress%" else "正在加载"
        }

        override fun onFinish(path: String) {
            // A result that arrives after the screen has begun closing does not touch its views.
            if (isFinishing) return
            tvProgress.visibility = View.GONE
            // Pages scroll vertically and open at the first page, with annotations rendered and no
            // password.
            findViewById<PDFView>(R.id.pdf_view_document).fromFile(File(path))
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .enableAnnotationRendering(true)
                    .password(null)
                    .load()
        }

        override fun onFail(errorInfo: String) {
            if (isFinishing) return
            tvProgress.visibility = View.VISIBLE
            tvProgress.text = errorInfo
            toast(errorInfo)
        }
    }
}
