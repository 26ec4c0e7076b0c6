/*
 * Backs the question-editing screen: it loads category tags once and caches them, uploads the
 * picked images, then saves the question with the joined image URLs and the chosen category id.
 * Each request reports its state through its own LiveData by way of HttpTransformer, and each
 * subscription is registered with mDisposable. uploadImages calls postQuestionAnswer only after a
 * successful upload, and postQuestionAnswer can also be called on its own with no image URL.
 */
package com.raldeto.ufs.ui.community.questionanswer

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.luck.picture.lib.entity.LocalMedia
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.data.FileUploadDto
import com.raldeto.ufs.http.BaseResult
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpCodeEnum
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.SimpleTagDto
import com.raldeto.ufs.utils.UploadUtils
import com.raldeto.ufs.widget.add

class QuestionEditViewModel : BaseViewModel() {

    val mQuestionCategoryAllLiveData = MutableLiveData<HttpState<List<SimpleTagDto>>>()
    val mPhotoUploadLiveData = MutableLiveData<HttpState<List<FileUploadDto>>>()
    val mSaveQuestionLiveData = MutableLiveData<HttpState<Any>>()
    /**
     * Set in the category request's success callback; once non-null, questionCategoryAll replays
     * it instead of calling the API again.
     */
    var questionCategory: List<SimpleTagDto>? = null

    /**
     * postQuestionAnswer reads index 0 as the first-level tag and index 1 as the second-level tag.
     */
    var mSelectedTags: Array<SimpleTagDto?>? = null

    fun questionCategoryAll() {
        if (questionCategory == null) {
            add(
                HttpApp.api.questionCategoryAll()
                    .map {
                        val tags = mutableListOf<SimpleTagDto>()
                        if (HttpCodeEnum.isSuccess(it.errorCode)) {
                            processCategory(it, tags)
                        }
                        // A failed response still produces a result that keeps its error code and
                        // message but carries an empty tag list.
                        BaseResult<List<SimpleTagDto>>(it.errorCode, it.errorMsg, tags)
                    }
                    .compose(HttpTransformer(mQuestionCategoryAllLiveData))
                    .doOnSuccess {
                        questionCategory = it.t
                    }
                    .subscribe(),
                mDisposable
            )
        }

        else if (questionCategory != null) {
            // The cached path posts SUCCESS straight away, with no network call.
            mQuestionCategoryAllLiveData.postValue(HttpState.SUCCESS(questionCategory!!))
        }
    }

    private fun processCategory(it: BaseResult<out List<QuestionCategoryAllDto>>,tags: MutableList<SimpleTagDto>) {
        it.data.forEach {
            // A parent with a null id or name yields a null participant, so it is dropped together
            // with all of its children.
            val participant = if (it.classifyName != null && it.id != null) {
                SimpleTagDto(it.id, it.classifyName)
            } else {
                null
            }
            it.classifyList?.forEach {
                // A child with a null id or name throws here because of the non-null assertions.
                val next = SimpleTagDto(it.id!!, it.classifyName!!)
                if (participant?.childTags == null && participant != null) {
                    participant.childTags = mutableListOf()
                }
                participant?.childTags?.add(next)
            }
            participant?.let {
                tags.add(it)
            }
        }
    }

    fun uploadImages(imageList: List<LocalMedia>, content: String, supplyContent: String?) {
        // If uploadLocalMedia returns null, nothing is subscribed or added to mDisposable.
        UploadUtils.uploadLocalMedia(imageList)
            ?.compose(HttpTransformer(mPhotoUploadLiveData))
            ?.doOnSuccess {
                if (it.state == HttpStateEnum.SUCCESS) {
                    val imgUrl = it.t!!.map {
                        var cdnUri = it.cdnUri
                        // Relative paths are resolved against the public file storage
                        if (cdnUri.isNotEmpty() && !cdnUri.startsWith("http")) {
                            cdnUri =
                                "https://media-storage.example/course-public-files/$cdnUri"
                        }
                        cdnUri
                    }.run {
                        TextUtils.join(",", this)
                    }
                    // The question is saved only after every image has uploaded successfully.
                    postQuestionAnswer(content, supplyContent, imgUrl)
                }
            }?.subscribe()
            ?.let {
                add(it, mDisposable)
            }

    }

    fun postQuestionAnswer(content: String, supplyContent: String?, imgUrl: String? = null) {
        var classifyId: Long? = null


        // A selected second-level tag overrides the first-level one; -1 means no category
        mSelectedTags?.forEachIndexed { index, s ->
            when (index) {
                0 -> {
                    // A null first-level id leaves classifyId unchanged.
                    s?.id?.let {
                        classifyId = if (it != -1L) it
                        else null
                    }
                }
                // Worked cases: ids [5, 12] give 12, [5, -1] give null because -1 clears the
                // first-level choice, and [5, null] give 5 because a null entry is skipped.
                1 -> {
                    s?.let {
                        classifyId = if (it.id != -1L) it.id
                        else null
                    }
                }
            }
        }

        // The category id is sent as its decimal string, or as null when no category is chosen.
        add(
            HttpApp.api.saveQuestion(
                questionContent = content,
                supplyContent = supplyContent,
                questionType = classifyId?.toString(),
                imgUrl = imgUrl
            )
                .compose(HttpTransformer(mSaveQuestionLiveData))
                .subscribe(),
            mDisposable
        )
    }
}
