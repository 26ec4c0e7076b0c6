/*
 * Loads the pending and approved application lists and submits approval decisions. Each is an API
 * call whose result is passed into one of three LiveData fields through HttpTransformer, and each
 * subscription is registered in mDisposable.
 */
package com.raldeto.ufs.ui.user.approve

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.BaseResult
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpCodeEnum
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.widget.add

class ApproveViewModel : BaseViewModel() {
    val unApproveLiveData = MutableLiveData<HttpState<List<ApproveDto>>>()
    val approvedLiveData = MutableLiveData<HttpState<List<ApproveDto>>>()
    val postApproveLiveData = MutableLiveData<HttpState<ApproveDto>>()
    /**
     * When the flag is true, the call is getUnApprove and the result goes to unApproveLiveData;
     * when false, the call is getApproved and the result goes to approvedLiveData.
     */
    fun getApproveList(isUnApprove: Boolean) {
        if (isUnApprove) {
            HttpApp.api
                .getUnApprove()
                .compose(HttpTransformer(unApproveLiveData))
                .subscribe()
                .add(mDisposable)
        } else {
            HttpApp.api
                .getApproved()
                .compose(HttpTransformer(approvedLiveData))
                .subscribe()
                .add(mDisposable)
        }
    }

    fun postApprove(approveDto: ApproveDto, status: Int) {
        HttpApp.api
            .postApprove(approveDto.applyId, approveDto.applyType, status)
            .map {
                // On success, hand back the given DTO with its new status
                if (HttpCodeEnum.isSuccess(it.errorCode)) {
                    // This changes the caller's object in place, so a list holding this same
                    // instance shows the new status without reloading; a failed result passes
                    // through unchanged.
                    approveDto.applyStatus = status
                    BaseResult(it.errorCode, it.errorMsg, approveDto)
                } else it
            }
            .compose(HttpTransformer(postApproveLiveData))
            .subscribe()
            .add(mDisposable)
    }
}
