/*
 * Loads one make method by id; HttpTransformer pushes the request's states into makeMethodLiveData
 * for the screen to observe, and the subscription is kept in mDisposable.
 */
package com.raldeto.ufs.ui.community.formula

import androidx.lifecycle.MutableLiveData

import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.widget.add

/**
 * 配方详情内容ViewModel
 */
class FormulaContentViewModel : BaseViewModel() {

    val makeMethodLiveData = MutableLiveData<HttpState<MakeMethodDto>>()

    fun getMakeMethod(makeMethodId: Long) {
        HttpApp.api.getMakeMethod(makeMethodId)
            .compose(HttpTransformer(makeMethodLiveData))
            .subscribe()
            .add(mDisposable)
    }
}
