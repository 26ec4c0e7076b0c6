/*
 * Screen for composing a question: the user enters the question text and an optional supplement,
 * picks category tags from a popup, and attaches up to three images. Clicks on the type and save
 * views start requests in QuestionEditViewModel, and the LiveData observers registered in onCreate
 * react to the results. The category result fills and opens the tag popup. The save result reports
 * RESULT_OK and closes the screen. The selectList of images is shared by the grid adapter, the
 * picker callbacks in onActivityResult and the save branch, which chooses between a direct post
 * and an image upload.
 */
package com.raldeto.ufs.ui.community.questionanswer

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.listener.OnSelectPhotoCallBack
import com.raldeto.ufs.lib.listener.SelectPhotoStateEnum
import com.raldeto.ufs.lib.utils.BottomSheetDialogUtils
import com.raldeto.ufs.lib.widget.TitleView
import com.raldeto.ufs.ui.TagFilterPopwin
import com.raldeto.ufs.utils.PhotoSelectorUtils
import com.raldeto.ufs.widget.OnTouchDismissInterface
import com.raldeto.ufs.widget.toast

class QuestionEditActivity : BaseActivity(), View.OnClickListener, OnTouchDismissInterface {

    /**
     * Set in initAdapter and used only as the style for the full-screen image preview.
     */
    private var themeId = 0
    /**
     * Current image selection; onItemDelete replaces this reference with the adapter's list, and
     * onActivityResult mutates it in place.
     */
    var selectList = mutableListOf<LocalMedia>()
    private lateinit var adapter: GridImageAdapter
    /**
     * Created lazily on first access, so the observers registered in onCreate and every click
     * handler share one ViewModel instance.
     */
    internal val mViewModel by lazy { ViewModelProviders.of(this)[QuestionEditViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_edit)
        initAdapter()
        registerViewModel()
        findViewById<TextView>(R.id.tv_type).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
    }

    /**
     * ViewModel中Observer
     */
    private fun registerViewModel() {
        mViewModel.run {
            // Categories are fetched on each type click, and the popup opens only when this
            // observer sees SUCCESS; on any other state nothing is shown.
            mQuestionCategoryAllLiveData.observe(this@QuestionEditActivity, Observer {
                checkState(it)
                when (it.state) {
                    HttpStateEnum.SUCCESS -> {
                        it.t?.let {
                            // The previously chosen tags are passed in so the popup can show the
                            // current selection again.
                            questionPopWindow.setData(it, mSelectedTags)
                        }
                        questionPopWindow.show(findViewById(R.id.tv_type), true)
                    }
                    else -> {
                    }
                }
            })

            // Only LOADING and ERROR are handled here; the ERROR branch both toasts and hides the
            // loading indicator.
            mPhotoUploadLiveData.observe(this@QuestionEditActivity, Observer {
                when (it.state) {
                    HttpStateEnum.LOADING -> {
                        showLoading()
                    }
                    HttpStateEnum.ERROR -> {
                        toast(it.msg)
                        dismissLoading()
                    }
                    else -> {
                    }
                }
            })

            mSaveQuestionLiveData.observe(this@QuestionEditActivity, Observer {
                checkState(it)
                when (it.state) {
                    HttpStateEnum.SUCCESS -> {
                        toast("上传成功")
                        // Reports success to whoever launched this screen through start(), which
                        // listens for REQUEST_CODE.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    else -> {

                    }
                }
            })
        }
    }

    /**
     * 类型选择器
     */
    private val questionPopWindow by lazy {
        // Built lazily; the callback stores the chosen tags in the ViewModel, which the save
        // validation reads, and writes them to tv_type joined by "/", skipping null entries.
        TagFilterPopwin(this, postSelectedFun = {
            mViewModel.mSelectedTags = it
            val content = it.foldIndexed("") { i, acc, simpleTagDto ->
                val accn = if (i == 0 || simpleTagDto == null) acc else acc + "/"
                // For tags [A, null, C]: index 0 gives "A", the null at index 1 leaves "A", and
                // index 2 adds "/" then C, giving "A/C".
                val camm = if (simpleTagDto == null) accn else accn + simpleTagDto.name
                camm
            }
            findViewById<TextView>(R.id.tv_type).text = content
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_save -> {
                // Both fields are trimmed, so input made only of spaces counts as empty.
                val q = findViewById<EditText>(R.id.et_question).text.toString().trim()
                val expand = findViewById<EditText>(R.id.et_supplement).text.toString().trim()
                if (q.isEmpty()) {
                    toast("问题内容不能为空")
                    return
                }
                // Only a null tag selection blocks saving; the popup callback assigns whatever
                // list it receives.
                if (mViewModel.mSelectedTags == null) {
                    toast("请选择问题类型")
                    return
                }

                // With no images the question is posted at once; otherwise the images are uploaded
                // first, along with the same text.
                if (selectList.size == 0) mViewModel.postQuestionAnswer(q, expand)
                else mViewModel.uploadImages(selectList, q, expand)

            }
            R.id.tv_type -> {
                mViewModel.questionCategoryAll()
            }
        }
    }

    /**
     * 初始化图片选择器
     */
    private fun initAdapter() {
        themeId = R.style.picture_default_style
        // The image grid shows three columns.
        val manager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = manager
        val onAddPicClickListener = object : OnAddPicClickListener {
            override fun onAddPicClick() {
                BottomSheetDialogUtils.show(
                    this@QuestionEditActivity,
                    false,
                    object : OnSelectPhotoCallBack {
                        override fun callBack(view: View, state: SelectPhotoStateEnum) {
                            when (state) {
                                SelectPhotoStateEnum.CAMERA -> {
                                    PhotoSelectorUtils.with(this@QuestionEditActivity)
                                        .openCamera(PictureMimeType.ofImage())
                                        .theme(R.style.picture_default_style)
                                        .selectionMode(PictureConfig.SINGLE).forResult(909)
                                }
                                SelectPhotoStateEnum.ALBUM -> {
                                    PhotoSelectorUtils.with(this@QuestionEditActivity)
                                        .openGallery(PictureMimeType.ofImage())
                                        .theme(R.style.picture_default_style)
                                        .maxSelectNum(3)
                                        .selectionMode(PictureConfig.MULTIPLE)
                                        .selectionMedia(selectList).forResult(188)
                                }
                                else -> {
                                }
                            }
                        }
                    })
            }
        }
        adapter = GridImageAdapter(this, onAddPicClickListener)
        adapter.setList(selectList)
        // Caps the grid at MAX_COUNT, matching the gallery's maxSelectNum of 3.
        adapter.setSelectMax(MAX_COUNT)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, v: View) {
                val media = selectList[position]
                // The media type chooses the viewer: images open a swipeable preview of the whole
                // selection at the tapped position, while video and audio open by their path.
                when (PictureMimeType.pictureToVideo(media.pictureType)) {
                    PictureConfig.TYPE_IMAGE -> PictureSelector.create(this@QuestionEditActivity)
                        .themeStyle(themeId)
                        .openExternalPreview(position, selectList)

                    PictureConfig.TYPE_VIDEO -> PictureSelector.create(this@QuestionEditActivity)
                        .externalPictureVideo(media.path)

                    PictureConfig.TYPE_AUDIO -> PictureSelector.create(this@QuestionEditActivity)
                        .externalPictureAudio(media.path)
                }
            }

            override fun onItemDelete(position: Int, mutableList: MutableList<LocalMedia>) {
                // Keeps the activity's list in step with the adapter after a deletion, so later
                // saves and picker calls see the removal.
                selectList = mutableList
            }

        })
    }


    /**
     * 照相机和图片选择器回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picker results leave the selection unchanged.
        if (requestCode == 909 && resultCode == Activity.RESULT_OK) {
            selectList.addAll(PictureSelector.obtainMultipleResult(data))
            adapter.notifyDataSetChanged()
        }
        if (requestCode == 188 && resultCode == Activity.RESULT_OK) {
            selectList.clear()
            selectList.addAll(PictureSelector.obtainMultipleResult(data))
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * 初始化标题控件
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The back button and text watchers are wired here instead of in onCreate.
        initListener()
    }

    /**
     * 初始化输入框监听
     */
    private fun initListener() {
        findViewById<TitleView>(R.id.title_view).setOnBackClickListener(object :
            TitleView.OnViewClickListener {
            override fun onClick(view: View) {
                // Going back asks for confirmation first; only the positive button finishes the
                // activity and drops the edits.
                AlertDialog.Builder(this@QuestionEditActivity)
                    .setMessage("是否放弃所有的编辑")
                    .setPositiveButton(
                        "确定",
                    ) { dialog, which -> finish() }
                    .setNegativeButton("取消") { dialog, which -> }.show()
            }
        })
        findViewById<EditText>(R.id.et_question).addTextChangedListener(object : TextWatcher {//文本输入监听
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The warning fires on every change once the text has 100 or more characters; it
                // only shows a toast and does not shorten the text.
                if (findViewById<EditText>(R.id.et_question).text.toString().length >= 100) {
                    toast("最多输入100个字符")
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        findViewById<EditText>(R.id.et_supplement).addTextChangedListener(object : TextWatcher {//文本输入监听
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Same warning for the supplement field, at 300 characters.
                if (findViewById<EditText>(R.id.et_supplement).text.toString().length >= 300) {
                    toast("最多输入300个字符")
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    }

    /**
     * Returns true when it closed an open tag popup, and false when there was nothing to close.
     */
    override fun dismiss(): Boolean {
        return if (questionPopWindow.isShowing()) {
            questionPopWindow.dismiss()
            true
        } else {
            false
        }
    }


    companion object {
        private const val MAX_COUNT = 3
        /**
         * Request code used by start(); the caller matches it with RESULT_OK to learn that a
         * question was saved.
         */
        const val REQUEST_CODE = 1923
        fun start(context: Activity) {
            val intent = Intent(context, QuestionEditActivity::class.java)
            context.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
