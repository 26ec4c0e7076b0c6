/*
 * Gives the settings screen two network calls, each publishing its HttpState to its own LiveData.
 * Each request is composed with HttpTransformer bound to that LiveData and started by subscribe().
 * Its disposable is then added to mDisposable from BaseViewModel.
 */
package com.raldeto.ufs.ui.user.setting

import androidx.lifecycle.MutableLiveData

import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.widget.add

class SettingViewModel : BaseViewModel() {
    val mCheckVersionLiveData = MutableLiveData<HttpState<CheckVersionDto>>()
    var mCheckVersionData: CheckVersionDto? = null
    fun checkVersion() {
        // Sends the fixed platform value "ANDROID". Repeated calls start parallel requests that
        // feed the same LiveData.
        HttpApp.api.checkVersion("ANDROID")
                .compose(HttpTransformer(mCheckVersionLiveData))
                .subscribe()
                .add(mDisposable)
    }

    val mLogoutLiveData = MutableLiveData<HttpState<Any>>()
    fun logout() {
        HttpApp.api.logout()
                .compose(HttpTransformer(mLogoutLiveData))
                .subscribe()
                .add(mDisposable)
    }
}
