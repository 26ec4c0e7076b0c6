/*
 * Edits the account's phone number. A caller opens the screen with start and passes the current
 * number as an extra, which onCreate places in the input field. On save, the trimmed text must
 * pass Tools.isMobile before the view model is called with the current user's id. The observer
 * registered in onCreate closes the screen on success.
 */
package com.raldeto.ufs.ui.user.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.raldeto.ufs.R
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.utils.Tools
import com.raldeto.ufs.widget.toast

import kotlinx.android.synthetic.main.activity_change_phone_number.*

/**
 * 修改手机号码
 */

class ChangePhoneNumberActivity : BaseActivity() {

    private var params: String? = null

    private val mViewModel: ChangePhoneNumberViewModel by lazy {
        ViewModelProviders.of(this).get(ChangePhoneNumberViewModel::class.java)
    }

    companion object {
        fun start(activity: Activity, params: String){
            val intent = Intent(activity, ChangePhoneNumberActivity::class.java)
            // The key must match the one read in onCreate, or the field is not prefilled.
            intent.putExtra("com.raldeto.ufs.http.Params", params)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_phone_number)
        // The value is null when the activity is started without this extra.
        params = intent.getStringExtra("com.raldeto.ufs.http.Params")
        et_change_number.setText(params)

        initListener()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        tv_save.setOnClickListener {
            val account = et_change_number.text.toString().trim()
            if (Tools.isMobile(account)){
                // When UserApp.user is null, 0L is sent as the user id.
                mViewModel.changePhoneNumber(account, UserApp.user?.userId ?: 0L)
            }else{
                toast(this, "请输入正确的手机号码")
            }

        }
    }

    private fun initListener(){
        mViewModel.mChangePhoneNumberLiveData.observe(this, Observer { state ->
            checkState(state)
            // Only SUCCESS is handled here; other states reach just checkState.
            when (state.state){
                HttpStateEnum.SUCCESS -> {
                    toast(this, "修改成功")
                    finish()
                }
            }
        })
    }
}
