/*
 * Fetches the user's certifications through HttpApp.api; HttpTransformer routes the request's
 * states into certificationLiveData for observers, and the subscription is added to the
 * mDisposable held by BaseViewModel.
 */
package com.raldeto.ufs.ui.user.certification

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.widget.add

class MyCertificationViewModel : BaseViewModel() {
    val certificationLiveData = MutableLiveData<HttpState<List<CertificationDto>>>()

    fun getCertification() {
        HttpApp.api.getUserCertification()
            .compose(HttpTransformer(certificationLiveData))
            .subscribe()
            .add(mDisposable)
    }
}
