/*
 * Handles the rich-text step of case editing. saveCase resends every field of the given caseDto
 * with the new content to editCase, and the two upload methods send picked media, each reporting
 * state through its own LiveData. Subscriptions are added to mDisposable.
 */
package com.raldeto.ufs.ui.community.casecenter

import androidx.lifecycle.MutableLiveData
import com.luck.picture.lib.entity.LocalMedia
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.data.FileUploadDto
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.utils.UploadUtils
import com.raldeto.ufs.widget.add

class CaseRichEditViewModel(
    val caseDto: CaseDto
    ) : BaseViewModel() {

    val caseSaveLiveData: MutableLiveData<HttpState<Any>> = MutableLiveData()
    val imageUploadLiveData: MutableLiveData<HttpState<List<FileUploadDto>>> = MutableLiveData()
    val videoUploadLiveData: MutableLiveData<HttpState<List<FileUploadDto>>> = MutableLiveData()


    /**
     * All fields except content come from caseDto, so other edits must already be stored there;
     * this call also passes caseStatus.
     */
    fun saveCase(content: String) {
        HttpApp.api.editCase(
            caseDto.id,
            caseDto.caseName,
            caseDto.coverImgUrl,
            caseDto.keyword,
            caseDto.highlights,
            content,
            caseDto.firstCategoryId,
            caseDto.secondCategoryId,
            caseDto.thirdCategoryId,
            caseDto.tagStatus,
            caseDto.tagId,
            caseDto.caseStatus,
        ).compose(HttpTransformer(caseSaveLiveData))
            .subscribe()
            .add(mDisposable)
    }

    /**
     * Image and video uploads use the same uploadLocalMedia call and differ only in the LiveData
     * they report to, so observers can tell the results apart; a null return sends nothing.
     */
    fun uploadImage(medias: List<LocalMedia>) {
        UploadUtils.uploadLocalMedia(medias)
            ?.compose(HttpTransformer(imageUploadLiveData))
            ?.subscribe()
            ?.add(mDisposable)
    }

    fun uploadVideo(medias: List<LocalMedia>) {
        UploadUtils.uploadLocalMedia(medias)
            ?.compose(HttpTransformer(videoUploadLiveData))
            ?.subscribe()
            ?.add(mDisposable)
    }

}
