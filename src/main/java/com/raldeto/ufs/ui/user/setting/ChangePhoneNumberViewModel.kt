/*
 * Sends the phone number change through HttpApp.api.modifyPhoneNumber. HttpTransformer pushes the
 * request states into mChangePhoneNumberLiveData for ChangePhoneNumberActivity to observe.
 */
package com.raldeto.ufs.ui.user.setting

import androidx.lifecycle.MutableLiveData

import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.widget.add

class ChangePhoneNumberViewModel : BaseViewModel() {

    /**
     * 修改手机号码观察者
     */
    val mChangePhoneNumberLiveData : MutableLiveData<HttpState<Any>> = MutableLiveData()

    /**
     * 修改用户账号
     */
    fun changePhoneNumber(account:String, userId: Long){
        // The account is sent as given, without the base64 step used for passwords.
        val disposable = HttpApp.api.modifyPhoneNumber(account, userId)
            .compose(HttpTransformer(mChangePhoneNumberLiveData))
            .subscribe()

        add(disposable, mDisposable)
    }
}
