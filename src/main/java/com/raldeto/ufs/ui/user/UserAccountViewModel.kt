/*
 * Runs the three network calls behind the account screen and publishes each one's progress and
 * result through its own LiveData. Each request is wrapped in HttpTransformer with its LiveData
 * and subscribed with no callbacks, so observers only learn of results through the LiveData. Every
 * subscription is added to mDisposable from BaseViewModel.
 */
package com.raldeto.ufs.ui.user

import androidx.lifecycle.MutableLiveData
import com.luck.picture.lib.entity.LocalMedia
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.data.FileUploadDto
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.utils.UploadUtils
import com.raldeto.ufs.widget.add

class UserAccountViewModel : BaseViewModel() {
    val mUserAccountLiveData = MutableLiveData<HttpState<UserAccountDto>>()
    val mChangPhotoLiveData = MutableLiveData<HttpState<Any>>()
    val mPhotoUploadLiveData = MutableLiveData<HttpState<List<FileUploadDto>>>()

    /**
     * 个人信息
     */
    fun mUserAccount() {
        HttpApp.api.userAccount()
            .compose(HttpTransformer(mUserAccountLiveData))
            .subscribe()
            .add(mDisposable)
    }

    /**
     * 修改头像
     */
    fun changePhoto(photoPath: String) {
        HttpApp.api.changePhoto(photoPath)
            .compose(HttpTransformer(mChangPhotoLiveData))
            .subscribe()
            .add(mDisposable)
    }

    /**
     * 上传图片
     */
    fun uploadImages(imageList: List<LocalMedia>) {
        // When uploadLocalMedia returns null, nothing is subscribed and mPhotoUploadLiveData keeps
        // its last value.
        UploadUtils.uploadLocalMedia(imageList)
            ?.compose(HttpTransformer(mPhotoUploadLiveData))
            ?.subscribe()
            ?.add(mDisposable)
    }
}
