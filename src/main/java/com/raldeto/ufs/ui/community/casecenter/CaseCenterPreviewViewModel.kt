/*
 * Loads one case's details by id and publishes the request states through mPreviewLiveData, which
 * the preview activity observes.
 */
package com.raldeto.ufs.ui.community.casecenter

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.widget.add

/**
 *<pre>
 *  案例预览
 *</pre>
 */
class CaseCenterPreviewViewModel : BaseViewModel() {
    val mPreviewLiveData: MutableLiveData<HttpState<CaseDto>> = MutableLiveData()

    // 获取案例详情
    fun previewData(caseId: Long) {
        val disposable = HttpApp.api.getCaseIdDetail(caseId)
                .compose(HttpTransformer(mPreviewLiveData))
                .subscribe()

        disposable.add(mDisposable)
    }
}
