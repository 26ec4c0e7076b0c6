/*
 * Loads four paged score-detail lists. Each method asks HttpApp.api for one page of 20 records,
 * hands the matching LiveData to HttpTransformer and keeps the subscription in mDisposable.
 * Observers therefore read results from the LiveData rather than from the call.
 */
package com.raldeto.ufs.ui.user.rank

import androidx.lifecycle.MutableLiveData

import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.BasePagingDto
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.widget.add

class MyScoreDetailViewModel : BaseViewModel(){

    val mIntegralLiveData = MutableLiveData<HttpState<BasePagingDto<IntegralDto>>>()
    val mLoginDaysLiveData = MutableLiveData<HttpState<BasePagingDto<LoginDaysDto>>>()
    val mStudyLengthLiveData = MutableLiveData<HttpState<BasePagingDto<MyStudyListDto>>>()
    /**
     * Unlike the other three, the pass-rate result is a wrapper that holds counts plus its paged
     * list.
     */
    val mLearnPercentLiveData = MutableLiveData<HttpState<MyPassRateDto>>()

    /**
     * 用户积分明细
     */
    fun integral(page: Int) {
        HttpApp.api.integral(page, 20).compose(HttpTransformer(mIntegralLiveData)).subscribe().add(mDisposable)
    }

    /**
     * 签到记录
     */
    fun checkIn(page: Int) {
        HttpApp.api.checkin(page, 20).compose(HttpTransformer(mLoginDaysLiveData)).subscribe().add(mDisposable)
    }

    /**
     * 自学时长
     */
    fun studyLength(page: Int) {
        HttpApp.api.studyLength(page, 20).compose(HttpTransformer(mStudyLengthLiveData)).subscribe().add(mDisposable)
    }

    /**
     * 通过率明细
     */
    fun learnPercent(page: Int) {
        HttpApp.api.passRate(page, 20).compose(HttpTransformer(mLearnPercentLiveData)).subscribe().add(mDisposable)
    }


}
