/*
 * Loads one page of the user's subordinates, filtered by the optional searchText, and publishes
 * the request state through subordinateLiveDate. The response is narrowed to its paging list
 * before HttpTransformer posts it. The subscription goes into mDisposable.
 */
package com.raldeto.ufs.ui.coach.subordinate

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.BasePagingDto
import com.raldeto.ufs.http.BaseResult
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpCodeEnum
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.community.questionanswer.UserInfoDto
import com.raldeto.ufs.widget.add

class CoachSubordinateViewModel : BaseViewModel() {
    public var searchText: String? = null

    val subordinateLiveDate = MutableLiveData<HttpState<BasePagingDto<UserInfoDto>>>()

    fun getUserSubordinateList(pg: Int) {
        HttpApp.api.getUserSubordinate(searchText = searchText, pg = pg)
                .map {
                    if (HttpCodeEnum.isSuccess(it.errorCode)) {
                        BaseResult(it.errorCode, it.errorMsg, it.data.mySubordinateList)
                    } else {
                        // On an error code the data is replaced with an empty page, so the error
                        // code and message still pass on without reading it.data.
                        BaseResult(it.errorCode, it.errorMsg, BasePagingDto(null, null, mutableListOf()))
                    }
                }
                .compose(HttpTransformer(subordinateLiveDate))
                .subscribe()
                .add(mDisposable)
    }
}
