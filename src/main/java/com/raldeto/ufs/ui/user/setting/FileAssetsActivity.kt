/*
 * Shows one of three PDFs bundled in the app's assets, chosen by an integer extra. start stores
 * the index under the "Index" key, and onCreate reads it back with the same key and the same -1
 * default. It then sets up the PDFView and loads the matching file, so both sides must keep the
 * key string identical.
 */
package com.raldeto.ufs.ui.user.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.github.barteksc.pdfviewer.PDFView
import com.raldeto.ufs.R

class FileAssetsActivity : AppCompatActivity() {
    companion object {
        /**
         * The index defaults to -1, which matches no branch, so the screen opens with an empty PDF
         * view.
         */
        fun start(context: Context, index: Int = -1) {
            val intent = Intent(context, FileAssetsActivity::class.java)
            intent.putExtra("Index", index)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_assets)
        val index = intent.getIntExtra("Index", -1)
        // Indexes 0, 1 and 2 each pick a different asset. The three chains differ only in the file
        // name: each opens at page 0, scrolls vertically and passes no password.
        if (index == 0) {
            findViewById<PDFView>(R.id.pdf_view).fromAsset("UFS用户协议.pdf")
                    .enableSwipe(true) // allows to block changing pages using swipe
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .enableAnnotationRendering(true)
                    .password(null)
                    .load()
        } else if (index == 1) {
            findViewById<PDFView>(R.id.pdf_view).fromAsset("UFS隐私政策.pdf")
                    .enableSwipe(true) // allows to block changing pages using swipe
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .enableAnnotationRendering(true)
                    .password(null)
                    .load()
        } else if (index == 2) {
            findViewById<PDFView>(R.id.pdf_view).fromAsset("个推用户隐私政策.pdf")
                    .enableSwipe(true) // allows to block changing pages using swipe
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .enableAnnotationRendering(true)
                    .password(null)
                    .load()
        }
    }
}
