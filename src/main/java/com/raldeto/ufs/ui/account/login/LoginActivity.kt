/*
 * Runs the login screen: it checks the account and password fields, then passes them to
 * LoginViewModel with the push client id, and watches two LiveData results. A successful login
 * calls studyTime, opens MainActivity and closes this screen. A successful account check leads
 * either to password retrieval or to activation. Stored credentials from the view model's key fill
 * the form, and a Message extra set by startNewTask is shown as a toast when the screen is
 * created.
 */
package com.raldeto.ufs.ui.account.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.igexin.sdk.PushManager
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.ui.account.activate.ActivateActivity
import com.raldeto.ufs.ui.account.retrieving.RetrievingActivity
import com.raldeto.ufs.ui.main.MainActivity
import com.raldeto.ufs.ui.user.UserDto
import com.raldeto.ufs.widget.toast
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Clearing the task with a new task makes this screen the only one left on the back stack;
         * the message may be null, and then onCreate shows nothing.
         */
        fun startNewTask(context: Context, message: String?) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("Message", message)
            context.startActivity(intent)
        }

    }

    private val mViewModel by lazy { ViewModelProviders.of(this).get(LoginViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is called before super.onCreate, so the custom open animations replace the default
        // transition into this screen.
        overridePendingTransition(R.anim.activity_login_open_enter, R.anim.activity_login_open_exit)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val msg = intent.getStringExtra("Message")
        if (msg != null) {
            toast(msg)
        }

        // Every state goes to checkState first; only SUCCESS goes further, and finish() runs after
        // MainActivity starts so Back does not return to login.
        mViewModel.mLoginLiveData.observe(this, object : Observer<HttpState<LoginDto>> {
            override fun onChanged(t: HttpState<LoginDto>?) {
                checkState(t!!)
                if (t.state == HttpStateEnum.SUCCESS) {
                    mViewModel.studyTime()
                    MainActivity.start(this@LoginActivity)
                    finish()
                }
            }
        })

        // Only SUCCESS and ERROR are acted on here; any other state reaches checkState alone.
        mViewModel.validateLiveData.observe(this, object : Observer<HttpState<UserDto>> {
            override fun onChanged(it: HttpState<UserDto>?) {
                checkState(it!!)
                if (it.state == HttpStateEnum.SUCCESS) {
                    processValidate(it)
                } else if (it.state == HttpStateEnum.ERROR) {
                    this@LoginActivity.toast(it.msg)
                }
            }
        })

        // The form is filled only when the view model holds a key; otherwise both fields stay
        // empty.
        mViewModel.key?.let {
            et_account.setText(it.account)
            et_password.setText(it.password)
        }
        tv_version.text = "V1.7.3"

        btn_login.setOnClickListener {
            val account = et_account.text.toString().trim()
            val password = et_password.text.toString().trim()
            login(account, password)
        }

        btn_activate_account.setOnClickListener {
            ActivateActivity.start(this)
        }

        // The account must be entered before validation is requested, and the answer arrives
        // through validateLiveData.
        btn_retrieving_password.setOnClickListener {
            val account = et_account.text.toString().trim()
            if (account.isNotEmpty()) {
                mViewModel.validate(account)
            } else {
                toast(R.string.enter_account)
            }
        }
    }

    // The account field is read again here rather than reused from the request, so an edit made
    // while waiting is what gets passed on; an unverified account shows the server message and
    // opens activation.
    private fun processValidate(it: HttpState<UserDto>) {
        if (it.t?.accountVerified!!) {
            val account = et_account.text.toString().trim()
            if (account.isNotEmpty()) {
                RetrievingActivity.start(this, account)
            } else {
                toast(R.string.enter_account)
            }
        } else {
            toast(it.msg)
            ActivateActivity.start(this)
        }
    }

    // The account is checked before the password, so an empty form raises only the account prompt.
    private fun login(account: String, password: String) {
        val clientId = PushManager.getInstance().getClientid(this)
        if (account.isEmpty()) {
            toast(R.string.enter_account)
        } else if (password.isEmpty()) {
            toast(R.string.enter_password)
        } else {
            mViewModel.login(account, password, clientId)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // When an activity started with either request code returns OK, login runs with its
        // Account and Password extras; a missing extra becomes "" and login rejects it with a
        // prompt.
        if (requestCode == 12314 ||
            requestCode == 12977
        ) {
            if (resultCode == Activity.RESULT_OK) {
                val account = data?.getStringExtra("Account")
                val password = data?.getStringExtra("Password")
                login(account ?: "", password ?: "")
            }
        }
    }

}
