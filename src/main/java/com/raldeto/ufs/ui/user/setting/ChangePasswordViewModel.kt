/*
 * Sends the password change request: each of the three strings is UTF-8 encoded and base64 encoded
 * with okio's ByteString before HttpApp.api.resetPwd is called. HttpTransformer then publishes the
 * request states into mChangePasswordLiveData, which ChangePasswordActivity observes.
 */
package com.raldeto.ufs.ui.user.setting

import androidx.lifecycle.MutableLiveData

import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.widget.add

import okio.ByteString

/**
 * 密码修改ViewModel
 */

class ChangePasswordViewModel : BaseViewModel() {

    /**
     * 密码修改观察者
     */
    val mChangePasswordLiveData: MutableLiveData<HttpState<Any>> = MutableLiveData()


    /**
     * 密码修改
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @param repeatPassword 确认密码
     */
    fun changePhoneNumber(oldPassword: String, newPassword: String, repeatPassword: String){

        // For example, "abc123" is sent as "YWJjMTIz".
        val disposable = HttpApp.api.resetPwd(
            ByteString.encodeUtf8(oldPassword).base64(),
            ByteString.encodeUtf8(newPassword).base64(),
            ByteString.encodeUtf8(repeatPassword).base64()
        )
            .compose(HttpTransformer(mChangePasswordLiveData))
            .subscribe()
        // Keeps the subscription in mDisposable alongside the view model's other requests.
        add(disposable, mDisposable)
    }


}
