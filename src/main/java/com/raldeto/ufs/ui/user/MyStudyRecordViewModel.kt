/*
 * Fetches one page of 20 study records per call and narrows it to the search text before it
 * reaches studyRecordLiveData; each subscription is added to mDisposable.
 */
package com.raldeto.ufs.ui.user

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.BasePagingDto
import com.raldeto.ufs.http.BaseResult
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpCodeEnum
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.widget.add

class MyStudyRecordViewModel : BaseViewModel() {
    var searchText: String? = null

    val studyRecordLiveData = MutableLiveData<HttpState<BasePagingDto<MyStudyRecordDto>>>()

    fun getStudyRecordList(pg: Int) {
        HttpApp.api.studyRecord(pg, 20)
                .map {
                    // The endpoint takes no keyword, so a search keeps only the records of the
                    // page whose course name contains the text.
                    val text = searchText
                    // Failures and empty searches pass through unchanged; with text "营销" a page of
                    // 20 may keep only 3, while paging still advances by server pages and the
                    // match is case-sensitive.
                    if (text.isNullOrEmpty() || !HttpCodeEnum.isSuccess(it.errorCode)) {
                        it
                    } else {
                        BaseResult(it.errorCode, it.errorMsg,
                                it.data.copy(items = it.data.items.filter { dto -> dto.programName.contains(text) }))
                    }
                }
                .compose(HttpTransformer(studyRecordLiveData))
                .subscribe()
                .add(mDisposable)
    }
}
