/*
 * Creates a new case or edits an existing one. A CaseDto passed through start() fills the form;
 * without one the form starts blank. The image areas open a camera or album sheet, and the picked
 * path is kept in the view model. Tapping a tag title asks the view model for tags, and its
 * LiveData observer opens a TagFilterPopwin only if that tap set the matching flag. checkSave
 * validates and then calls save: success on caseSaveLiveData opens CaseDraftActivity, while
 * success on editSaveLiveData returns the saved CaseDto with RESULT_OK. finish() asks before
 * leaving unsaved changes.
 */
package com.raldeto.ufs.ui.community.casecenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.listener.OnSelectPhotoCallBack
import com.raldeto.ufs.lib.listener.SelectPhotoStateEnum
import com.raldeto.ufs.lib.utils.BottomSheetDialogUtils
import com.raldeto.ufs.ui.SimpleTagDto
import com.raldeto.ufs.ui.TagFilterPopwin
import com.raldeto.ufs.utils.PhotoSelectorUtils
import com.raldeto.ufs.widget.toast

import kotlinx.android.synthetic.main.activity_case_edit.*

import java.io.File

/**
 * 案例编辑
 */
class CaseEditActivity : BaseActivity() {

    /**
     * Callers receive the saved CaseDto under the "CaseDto" extra in onActivityResult with
     * REQUEST_CODE. A null caseDto opens the screen in create mode.
     */
    companion object {
        const val REQUEST_CODE = 1231
        fun start(activity: Activity, caseDto: CaseDto? = null) {
            val intent = Intent(activity, CaseEditActivity::class.java)
            intent.putExtra("CaseDto", caseDto)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    /**
     * A custom factory passes the intent's CaseDto into the view model. It is lazy so that intent
     * is read only after the activity exists. ViewModelProviders keeps the instance across
     * configuration changes, so the factory runs only the first time.
     */
    private val mViewModel: CaseEditViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return CaseEditViewModel(intent.getParcelableExtra("CaseDto")) as T
            }
        }).get(CaseEditViewModel::class.java)
    }

    //案例类型筛选Popwin
    private val categoryPopwin by lazy {
        // The callback stores the picked tags and shows their names joined by "/". For example,
        // [A, B, null] gives "A" at index 0, then "/B" at index 1, and index 2 is skipped, so the
        // text is "A/B".
        TagFilterPopwin(this, true, "全部", false) {
            mViewModel.selectedCategories = it
            val str = StringBuilder()
            it.forEachIndexed { index, simpleTagDto ->
                if (index != 0 && simpleTagDto != null) {
                    str.append("/")
                }
                simpleTagDto?.apply {
                    str.append(name)
                }
            }
            tv_case_type.text = str
        }
    }

    /**
     * LiveData hands its last value to an observer when it is registered again. These flags make a
     * popup open only after the user tapped the matching title.
     */
    private var mCategoryRequested = false
    private var mActivitiesTagRequested = false

    //活动性相关Popwin
    private val activitiesPopwin by lazy {
        // Works the same way as categoryPopwin but writes to selectedActivitiesTags and
        // tv_activities_correlation.
        TagFilterPopwin(this) {
            mViewModel.selectedActivitiesTags = it
            val str = StringBuilder()
            it.forEachIndexed { index, simpleTagDto ->
                if (index != 0 && simpleTagDto != null) {
                    str.append("/")
                }
                simpleTagDto?.apply {
                    str.append(name)
                }
            }
            tv_activities_correlation.text = str
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_case_edit)

        //编辑回显
        mViewModel.caseDto?.apply {
            fillData(this)
        }
        iv_img.setOnClickListener {
            initSelectDialog()
        }

        cl_img_bg.setOnClickListener {
            initSelectDialog()
        }
        // Upload success is not reported here; only other states go to checkState.
        mViewModel.imgUploadLiveData.observe(this, Observer {
            if (it.state != HttpStateEnum.SUCCESS) {
                checkState(it)
            }
        })
        mViewModel.caseSaveLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                toast(this, "保存成功！")
                CaseDraftActivity.start(this)
                // Calls super.finish() so the overridden finish() does not ask about unsaved
                // changes after a successful save.
                super.finish()
            }
        })
        mViewModel.editSaveLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                toast(this, "保存成功！")
                // it.t is the saved case returned by the view model, handed back to the caller of
                // start().
                setResult(Activity.RESULT_OK, Intent().putExtra("CaseDto", it.t))
                super.finish()
            }
        })
        mViewModel.categoryLiveData.observe(this, Observer {
            checkState(it)
            // The flag is cleared before showing, so a later emission does not reopen the popup.
            // it.t!! throws if a success carries no data.
            if (it.state == HttpStateEnum.SUCCESS && mCategoryRequested) {
                mCategoryRequested = false
                categoryPopwin.setData(it.t!!, mViewModel.selectedCategories)
                categoryPopwin.show(tv_case_type_title, true)
            }
        })
        mViewModel.activitiesTagLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS && mActivitiesTagRequested) {
                mActivitiesTagRequested = false
                activitiesPopwin.setData(it.t!!, mViewModel.selectedActivitiesTags)
                activitiesPopwin.show(tv_activities_correlation_title, true)
            }
        })

        // The flag is set before the request so the categoryLiveData observer knows the user asked
        // for the popup.
        tv_case_type_title.setOnClickListener {
            mCategoryRequested = true
            mViewModel.getCategory()
        }

        tv_activities_correlation_title.setOnClickListener {
            mActivitiesTagRequested = true
            mViewModel.getActivitiesTag()
        }

        btn_save.setOnClickListener {
            checkSave()
        }
    }

    /**
     * Checks run in order: cover image (an existing URL or a newly picked path), title,
     * categories, activity tags. The first failure shows a toast and stops. Keyword and highlights
     * may be empty. The existing coverImgUrl, or "" when there is none, is passed on; the picked
     * imgPath stays in the view model for it to use.
     */
    private fun checkSave() {
        val title = et_title.text.toString().trim()
        val keyWords = et_keyword.text.toString().trim()
        val briefIntro = et_highlights.text.toString().trim()
        if (mViewModel.caseDto?.coverImgUrl.isNullOrEmpty() && mViewModel.imgPath.isNullOrEmpty()) {
            toast(this, "请添加案例图片")
        } else if (title.isEmpty()) {
            toast(this, R.string.enter_title)
        } else if (mViewModel.selectedCategories.isNullOrEmpty()) {
            toast(this, "请选择案例类型")
        } else if (mViewModel.selectedActivitiesTags.isNullOrEmpty()) {
            toast(this, "请选择活动性相关")
        } else {
            mViewModel.save(
                mViewModel.caseDto?.id,
                mViewModel.caseDto?.coverImgUrl ?: "",
                title,
                keyWords,
                briefIntro
            )
        }
    }

    /**
     * Loads an existing case into the form and into the view model's selections, so that
     * validation and the change check in finish() start from the saved values.
     */
    private fun fillData(caseDto: CaseDto) {
        if (caseDto.coverImgUrl.isNullOrEmpty()) {
            cl_img_bg.visibility = View.VISIBLE
            iv_img.visibility = View.GONE
        } else {
            GlideApp.with(this).load(caseDto.coverImgUrl).centerCrop().into(iv_img)
            cl_img_bg.visibility = View.GONE
            iv_img.visibility = View.VISIBLE
        }

        et_title.setText(caseDto.caseName)
        et_keyword.setText(caseDto.keyword)
        et_highlights.setText(caseDto.highlights)

        var categoryStr = ""
        // There are three slots, one per category level. A missing name leaves its slot null and
        // adds nothing to the text. For example, names A, null, C give [A, null, C] and the text
        // "A/C".
        val selectedCategories = arrayOfNulls<SimpleTagDto>(3)
        selectedCategories[0] = caseDto.firstCategoryName
            ?.let {
                categoryStr += it
                SimpleTagDto(caseDto.firstCategoryId, it)
            }
        selectedCategories[1] = caseDto.secondCategoryName
            ?.let {
                categoryStr += "/$it"
                SimpleTagDto(caseDto.secondCategoryId, it)
            }
        selectedCategories[2] = caseDto.thirdCategoryName
            ?.let {
                categoryStr += "/$it"
                SimpleTagDto(caseDto.thirdCategoryId, it)
            }
        mViewModel.selectedCategories = selectedCategories
        tv_case_type.text = categoryStr

        // If tagStatus is true but tagName is null, the text stays empty and the selected tags are
        // left unchanged.
        if (caseDto.tagStatus) {
            caseDto.tagName?.apply {
                tv_activities_correlation.text = this
                mViewModel.selectedActivitiesTags =
                    arrayOf<SimpleTagDto?>(SimpleTagDto(caseDto.tagId, this))
            }
        } else {
            // When tagStatus is false, the placeholder tag (-1, "无") counts as a choice, so
            // validation passes. finish() compares against the same "无".
            val tagDto = SimpleTagDto(-1, "无")
            tv_activities_correlation.text = tagDto.name
            mViewModel.selectedActivitiesTags = arrayOf<SimpleTagDto?>(tagDto)
        }
    }

    //调用相机或相册弹窗
    private fun initSelectDialog() {
        BottomSheetDialogUtils.show(this, object : OnSelectPhotoCallBack {
            override fun callBack(view: View, state: SelectPhotoStateEnum) {
                when (state) {
                    SelectPhotoStateEnum.CAMERA//打开相机
                    -> {
                        // Camera results use request code 909 and album results use 188;
                        // onActivityResult handles both alike. Single selection with cropping.
                        PhotoSelectorUtils.with(this@CaseEditActivity)
                            .openCamera(PictureMimeType.ofImage())
                            .theme(R.style.picture_default_style)
                            .selectionMode(1)
                            .enableCrop(true)
                            .forResult(909)
                    }
                    SelectPhotoStateEnum.ALBUM//打开相册
                    -> {
                        PhotoSelectorUtils.with(this@CaseEditActivity)
                            .openGallery(PictureMimeType.ofImage())
                            .theme(R.style.picture_default_style)
                            .selectionMode(1)
                            .enableCrop(true)
                            .forResult(188)
                    }
                }
            }
        })
    }

    /**
     * Only the photo request codes are handled; other results go just to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            188, 909 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val mPhotoList: MutableList<LocalMedia> =
                        PictureSelector.obtainMultipleResult(data)

                    // The loop keeps the last item's path, preferring the compressed file, then
                    // the cropped file, then the original. An empty list leaves imgPath null,
                    // which shows the placeholder and clears the image.
                    var imgPath: String? = null
                    for (media in mPhotoList) {
                        if (media.isCompressed)
                            imgPath = media.compressPath
                        else if (media.isCut)
                            imgPath = media.cutPath
                        else
                            imgPath = media.path
                    }
                    if (imgPath != null) {
                        mViewModel.imgPath = imgPath
                        GlideApp.with(this).load(File(imgPath)).centerInside().into(iv_img)
                        cl_img_bg.visibility = View.GONE
                    } else {
                        cl_img_bg.visibility = View.VISIBLE
                        iv_img.setImageResource(0)
                    }
                }
            }
        }
    }

    /**
     * While either popup is showing, any touch only dismisses it and is consumed, so the views
     * underneath get nothing.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (categoryPopwin.isShowing) {
            categoryPopwin.dismiss()
            return true
        } else if (activitiesPopwin.isShowing) {
            activitiesPopwin.dismiss()
            return true
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Create mode asks to save if any field has text or an image was picked. Edit mode asks if a
     * new image was picked or any field differs from the case. Category names are checked with
     * contains: "A/B" passes for names A and B, and a null name becomes "", which always matches.
     * With no changes it closes directly.
     */
    override fun finish() {
        if (mViewModel.caseDto == null &&
            (!mViewModel.imgPath.isNullOrEmpty() || et_title.text.isNotEmpty() || et_keyword.text.isNotEmpty()
                    || et_highlights.text.isNotEmpty() || tv_case_type.text.isNotEmpty() || tv_activities_correlation.text.isNotEmpty())

        ) {
            showAlertDialog()
        } else if (mViewModel.caseDto != null && (!mViewModel.imgPath.isNullOrEmpty() ||
                    (et_title.text.toString() != (mViewModel.caseDto?.caseName ?: "") ||
                            et_keyword.text.toString() != (mViewModel.caseDto?.keyword ?: "") ||
                            et_highlights.text.toString() != (mViewModel.caseDto?.highlights ?: "") ||
                            !tv_case_type.text.contains(mViewModel.caseDto?.firstCategoryName ?: "") ||
                            !tv_case_type.text.contains(mViewModel.caseDto?.secondCategoryName ?: "") ||
                            !tv_case_type.text.contains(mViewModel.caseDto?.thirdCategoryName ?: "") ||
                            tv_activities_correlation.text.toString() != (if (mViewModel.caseDto?.tagStatus == true) mViewModel.caseDto?.tagName ?: "" else "无"))
                    )
        ) {
            showAlertDialog()
        } else {
            super.finish()
        }
    }

    /**
     * "是" runs checkSave. If validation fails the screen stays open; on success the save observers
     * close it. "否" calls super.finish() so the change check is skipped.
     */
    private fun showAlertDialog() {
        AlertDialog.Builder(this)
            .setMessage("是否保存编辑？")
            .setPositiveButton("是") { _, _ ->
                checkSave()
            }
            .setNegativeButton("否") { _, _ ->
                super.finish()
            }
            .show()
    }
}
