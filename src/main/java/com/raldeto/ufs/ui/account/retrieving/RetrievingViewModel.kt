/*
 * Holds the shared state and requests for a three-step password-recovery flow: checking an
 * account, sending a code by email or phone, then setting a new password. validate stores the
 * account and, on success, the contact details and user id that sendCode uses. Each request's
 * result is sent through HttpTransformer into its own LiveData, and each subscription is added to
 * mDisposable. retrievingPassword sends the stored account and code, so it depends on the earlier
 * steps having filled them in.
 */
package com.raldeto.ufs.ui.account.retrieving

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.account.CodeDto
import com.raldeto.ufs.ui.user.UserDto
import com.raldeto.ufs.widget.add
import okio.ByteString

class RetrievingViewModel: BaseViewModel() {
    /**
     * Picks the channel in sendCode: 0 sends the code by email, and any other value sends it by
     * phone.
     */
    var type = 0
    var email: String? = ""
    var account = ""
    var phone: String? = ""
    var userId: String? = ""
    var code: String? = ""
    var password: String? = ""

    //1 校验账号
    val validateLiveData = MutableLiveData<HttpState<UserDto>>()
    fun validate(account:String) {
        this.account = account
        HttpApp.api.validateAccount(account)
            .compose(HttpTransformer(validateLiveData))
            .doOnSuccess {
                // Contact fields are only overwritten on success, so a failed check leaves earlier
                // values in place.
                if (it.state == HttpStateEnum.SUCCESS) {
                    email = it.t?.email
                    phone = it.t?.mobile
                    userId = it.t?.userId.toString()
                }
            }
            .subscribe().add(mDisposable)
    }

    //2 发送验证码
    val sendCodeLiveData = MutableLiveData<HttpState<CodeDto>>()
    fun sendCode(phoneOrEmail:String) {
        if (type == 0) {
            email = phoneOrEmail
            // An unset userId is sent as an empty string.
            HttpApp.api.sendEmailCodeRetrieving(phoneOrEmail, userId?:"")
                .compose(HttpTransformer(sendCodeLiveData))
                .subscribe().add(mDisposable)
        } else {
            phone = phoneOrEmail
            HttpApp.api.sendPhoneCodeRetrieving(phoneOrEmail, userId?:"")
                .compose(HttpTransformer(sendCodeLiveData))
                .subscribe().add(mDisposable)
        }
    }

    //3 找回密码
    val retrievingLiveData = MutableLiveData<HttpState<Any>>()
    fun retrievingPassword(password:String) {
        this.password = password
        // The same Base64 text of the password's UTF-8 bytes goes in both of the last two
        // arguments; "ab", for example, is sent as "YWI=".
        HttpApp.api.retrievingPassword(account, code, ByteString.encodeUtf8(password).base64(), ByteString.encodeUtf8(password).base64())
            .compose(HttpTransformer(retrievingLiveData))
            .subscribe().add(mDisposable)
    }
}
