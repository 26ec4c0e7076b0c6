/*
 * Lets the user edit a case's HTML content in a rich-text editor and hand the result back to the
 * activity that opened it. The caller starts it for a result with a CaseDto extra. A view model
 * built from that extra supplies the starting HTML, saves the case and uploads media, reporting
 * back through three LiveData streams. Toolbar buttons either format text or open a media picker;
 * picked files return through onActivityResult, are uploaded, and the observers insert the
 * returned URIs into the editor. A successful save writes the HTML into the CaseDto, returns it
 * with RESULT_OK and closes.
 */
package com.raldeto.ufs.ui.community.casecenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.data.FileUploadDto
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.widget.TitleView
import com.raldeto.ufs.richeditor.RichEditor
import com.raldeto.ufs.utils.PhotoSelectorUtils
import com.raldeto.ufs.widget.toast

class CaseRichEditorActivity : BaseActivity() {

    companion object {
        /**
         * The caller matches this request code in its own onActivityResult and reads the edited
         * CaseDto back from the "CaseDto" extra.
         */
        const val REQUEST_CODE = 1234
        fun start(activity: Activity, caseDto: CaseDto) {
            val intent = Intent(activity, CaseRichEditorActivity::class.java)
            intent.putExtra("CaseDto", caseDto)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    /**
     * The custom factory passes the CaseDto extra into the view model's constructor. The provider
     * keeps one instance per activity, so the factory only runs when no instance exists yet.
     */
    private val mViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return CaseRichEditViewModel(
                    intent.getParcelableExtra("CaseDto")
                ) as T
            }
        })[CaseRichEditViewModel::class.java]
    }

    /**
     * Becomes true on the first decoration change the editor reports and is never reset, so the
     * toolbar is enabled once and stays enabled.
     */
    private var mStartEdit: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_case_rich_editor)

        findViewById<TitleView>(R.id.title_view).also {
            it.setTitleText(mViewModel.caseDto.caseName ?: "")
        }

        val richEditor = findViewById<RichEditor>(R.id.rich_editor).also {
            it.html = mViewModel.caseDto.content
        }

        mViewModel.caseSaveLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                toast("保存成功")
                // The content must be copied into caseDto before finish(). The overridden finish
                // compares caseDto.content with the editor HTML, and without this copy the save
                // prompt would open again right after a successful save.
                val caseDto = mViewModel.caseDto
                caseDto.content = richEditor.html
                setResult(Activity.RESULT_OK, Intent().let {
                    it.putExtra("CaseDto", caseDto)
                })
                finish()
            }
        })

        mViewModel.imageUploadLiveData.observe(this,
            Observer<HttpState<List<FileUploadDto>>> {
                checkState(it)
                if (it.state == HttpStateEnum.SUCCESS) {
                    // A null payload inserts nothing. Each uploaded file is inserted at the editor
                    // cursor in list order.
                    it.t?.let {
                        it.forEach {
                            var uri = it.cdnUri
                            // Relative paths are resolved against the public file storage
                            if (uri.isNotEmpty() && !uri.startsWith("http")) {
                                uri = "https://files.example/course-public-files/$uri"
                            }
                            richEditor.insertImage(uri, "")
                        }
                    }
                }
            })

        // Works like the image observer, but inserts each URI as a video.
        mViewModel.videoUploadLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                it.t?.let {
                    it.forEach {
                        var uri = it.cdnUri
                        if (uri.isNotEmpty() && !uri.startsWith("http")) {
                            uri = "https://files.example/course-public-files/$uri"
                        }
                        richEditor.insertVideo(uri)
                    }
                }
            }
        })

        richEditor.setPadding(8, 8, 8, 8)
        findViewById<ImageView>(R.id.btn_bold).setOnClickListener {
            richEditor.setBold()
        }
        findViewById<ImageView>(R.id.btn_italc).setOnClickListener {
            richEditor.setItalic()
        }
        findViewById<ImageView>(R.id.btn_title).setOnClickListener {
            richEditor.setHeading(2)
        }
        findViewById<ImageView>(R.id.btn_quote).setOnClickListener {
            richEditor.setBlockquote()
        }
        findViewById<ImageView>(R.id.btn_list_bulleted).setOnClickListener {
            richEditor.setBullets()
        }
        findViewById<ImageView>(R.id.btn_list_numbered).setOnClickListener {
            richEditor.setNumbers()
        }
        findViewById<ImageView>(R.id.btn_rule).setOnClickListener {
            richEditor.insertHorizontalRule()
        }
        findViewById<ImageView>(R.id.btn_image).setOnClickListener {
            startSelectorImage()
        }
        findViewById<ImageView>(R.id.btn_video).setOnClickListener {
            startSelectorVideo()
        }
        // The entries are nullable, so any id missing from the layout is skipped by the safe calls
        // below.
        val btns = mutableListOf<ImageView?>(
            findViewById(R.id.btn_bold),
            findViewById(R.id.btn_italc),
            findViewById(R.id.btn_title),
            findViewById(R.id.btn_quote),
            findViewById(R.id.btn_list_bulleted),
            findViewById(R.id.btn_list_numbered),
            findViewById(R.id.btn_rule),
            findViewById(R.id.btn_image),
            findViewById(R.id.btn_video)
        )

        // The toolbar starts dimmed and disabled, and it stays that way until the editor reports
        // its first decoration change.
        btns.forEach {
            it?.alpha = 0.5f
            it?.isEnabled = false
        }

        richEditor.setOnDecorationChangeListener {
                text, types ->
            if (mStartEdit.not()) {
                mStartEdit = true
                btns.forEach {
                    it?.alpha = 1f
                    it?.isEnabled = true
                }
            }
        }

        findViewById<TitleView>(R.id.title_view).setRightTextListener {
            // Comparing with `!= false` treats a null html the same as an empty string, so neither
            // one is saved.
            if (richEditor.html?.isEmpty() != false) {
                toast("内容不能为空")
                return@setRightTextListener
            }
            mViewModel.saveCase(richEditor.html)
        }

    }

    private fun startSelectorImage() {
        // Both pickers use request code 188, which onActivityResult checks before it handles the
        // selection.
        PhotoSelectorUtils.createForImageGif(this).forResult(188)
    }

    private fun startSelectorVideo() {
        PhotoSelectorUtils.createForVideo(this).forResult(188)
    }

    /**
     * Every finish passes through here, including the one the save observer makes. The prompt
     * appears only when the editor holds non-empty HTML that differs from caseDto.content.
     * Choosing yes starts a save, and the activity then closes through the save observer. If the
     * content was cleared, the prompt is skipped and the activity closes without saving.
     */
    override fun finish() {
        if (findViewById<RichEditor>(R.id.rich_editor).html?.isEmpty() == false &&
            mViewModel.caseDto.content != findViewById<RichEditor>(R.id.rich_editor).html
        ) {
            AlertDialog.Builder(this)
                .setMessage("是否保存编辑？")
                .setPositiveButton("是") { dialog, which ->
                    mViewModel.saveCase(findViewById<RichEditor>(R.id.rich_editor).html)
                }
                .setNegativeButton("否") { dialog, which ->
                    super.finish()
                }
                .show()
        } else {
            super.finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 188 && resultCode == Activity.RESULT_OK) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            if (selectList.isNotEmpty()) {
                // Only the first selected item's type decides the branch, and the whole list is
                // passed to that single upload call.
                if (PictureMimeType.isVideo(selectList[0].pictureType)) {
                    mViewModel.uploadVideo(selectList)
                } else {
                    mViewModel.uploadImage(selectList)
                }
            }
        }
    }
}
