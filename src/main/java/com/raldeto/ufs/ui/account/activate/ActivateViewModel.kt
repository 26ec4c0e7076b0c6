/*
 * Keeps the activation state shared by the pages and runs three network steps: validate the
 * account, send an email code, then activate. Each call pipes its API response through
 * HttpTransformer into its own LiveData, which the fragments observe. On success, validate stores
 * email and sendEmailCode stores code, and the later calls read these values, so the steps must
 * run in that order. Every subscription goes into mDisposable.
 */
package com.raldeto.ufs.ui.account.activate

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.account.CodeDto
import com.raldeto.ufs.ui.user.UserDto
import com.raldeto.ufs.widget.add

class ActivateViewModel : BaseViewModel() {
    val validateLiveData = MutableLiveData<HttpState<UserDto>>()
    val sendCodeLiveData = MutableLiveData<HttpState<CodeDto>>()
    val activateLiveData = MutableLiveData<HttpState<Any>>()
    var email: String? = ""
    var account = ""
    var code: String? = ""
    var phone: String? = ""
    var password: String? = ""

    fun validate(account: String) {
        this.account = account
        HttpApp.api.validateAccount(account)
            .compose(HttpTransformer(validateLiveData))
            .doOnSuccess {
                // Only a SUCCESS state's body is kept. Any other state leaves email unchanged.
                if (it.state == HttpStateEnum.SUCCESS) {
                    email = it.t?.email
                }
            }
            .subscribe().add(mDisposable)
    }

    fun sendEmailCode() {
        // If validate has not stored an email, an empty string is sent.
        HttpApp.api.sendActivateEmailCode(account, email ?: "")
            .compose(HttpTransformer(sendCodeLiveData))
            .doOnSuccess {
                if (it.state == HttpStateEnum.SUCCESS) {
                    code = it.t?.code
                }
            }
            .subscribe()
            .add(mDisposable)
    }

    fun activate(password: String) {
        this.password = password
        // The one password is passed for both password parameters. The phone keeps its initial
        // empty string unless something else sets it before this call.
        HttpApp.api.activateAccount(account, code ?: "", password, password, phone ?: "")
            .compose(HttpTransformer(activateLiveData))
            .subscribe()
            .add(mDisposable)
    }
}
