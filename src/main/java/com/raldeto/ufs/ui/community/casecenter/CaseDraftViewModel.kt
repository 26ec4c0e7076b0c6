/*
 * Holds one LiveData per request on a case-draft screen: a page of drafts, a release and a delete.
 * Each request runs through an HttpTransformer bound to its LiveData, and its subscription is
 * added to mDisposable from BaseViewModel. Release and delete map a successful result into one
 * that carries the caller's CaseDto, so observers get back the item they acted on.
 */
package com.raldeto.ufs.ui.community.casecenter

import androidx.lifecycle.MutableLiveData

import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.BasePagingDto
import com.raldeto.ufs.http.BaseResult
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpCodeEnum
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.widget.add

class CaseDraftViewModel : BaseViewModel() {
    /**
     * 获取草稿列表
     */
    val draftLiveData = MutableLiveData<HttpState<BasePagingDto<CaseDto>>>()

    /**
     * 发布
     */
    val releaseLiveData = MutableLiveData<HttpState<CaseDto>>()

    /**
     * 删除
     */
    val deleteLiveData = MutableLiveData<HttpState<CaseDto>>()

    fun getCaseDraft(page: Int) {
        HttpApp.api.getCaseDraft(page)
            .compose(HttpTransformer(draftLiveData))
            .subscribe()
            .add(mDisposable)
    }

    fun releaseCase(caseDto: CaseDto) {
        HttpApp.api.releaseCase(caseDto.id)
            .map {
                if (HttpCodeEnum.isSuccess(it.errorCode)) {
                    // The caller's object is changed in place, so any list holding it also sees
                    // caseStatus 4.
                    caseDto.caseStatus = 4
                    BaseResult(it.errorCode, it.errorMsg, caseDto)
                } else {
                    // On failure the server's result passes through unchanged.
                    it
                }
            }
            .compose(HttpTransformer(releaseLiveData))
            .subscribe()
            .add(mDisposable)
    }

    /**
     * 删除案例
     */
    fun deleteCase(caseDto: CaseDto) {
        HttpApp.api.caseDraftDelete(caseDto.id)
            .map {
                if (HttpCodeEnum.isSuccess(it.errorCode)) {
                    caseDto.caseStatus = 4
                    BaseResult(it.errorCode, it.errorMsg, caseDto)
                } else {
                    it
                }
            }
            .compose(HttpTransformer(deleteLiveData))
            .subscribe()
            .add(mDisposable)
    }
}
