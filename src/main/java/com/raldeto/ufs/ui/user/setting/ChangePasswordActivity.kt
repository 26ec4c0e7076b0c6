/*
 * Runs the change-password screen, where the user enters the old password, the new one and a
 * confirmation. A tap on the confirm button hides the keyboard, then checks the three trimmed
 * fields in a fixed order. Only when every check passes are the values handed to
 * ChangePasswordViewModel. The observer registered in onCreate turns the request states from the
 * view model's LiveData into UI: success shows a toast and closes the screen, and an error shows
 * the state's message.
 */
package com.raldeto.ufs.ui.user.setting

import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.utils.InputTools
import com.raldeto.ufs.widget.toast

import kotlinx.android.synthetic.main.activity_change_password.*

/**
 * 修改密码页面
 */

class ChangePasswordActivity : BaseActivity() {

    // Inclusive bounds read by checkLength, so a trimmed password of 6 to 20 characters passes.
    private val minLength = 6

    private val maxLength = 20

    // Lazy, so the view model is fetched on first use; ViewModelProviders keeps it across
    // configuration changes.
    private val mViewModel: ChangePasswordViewModel by lazy {
        ViewModelProviders.of(this).get(ChangePasswordViewModel::class.java)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        registerRequest()
    }


    /**
     * 注册网络请求观察者
     */
    private fun registerRequest(){
        // Every state goes to BaseActivity's checkState first; the when has no else, so states
        // other than SUCCESS and ERROR get nothing more here.
        mViewModel.mChangePasswordLiveData.observe(this, Observer { state ->
            checkState(state)
            when (state.state){
                HttpStateEnum.SUCCESS -> {
                    toast(this, "密码修改成功")
                    finish()
                }
                HttpStateEnum.ERROR -> toast(this, state.msg)
            }
        })
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        //确认按钮点击
        tv_user_confirm.setOnClickListener {

            //隐藏键盘
            InputTools.HideKeyboard(tv_user_confirm)

            // Validation runs only on click, and the click listener is set once the window is
            // attached.
            checkData()
        }

    }


    /**
     * 校验数据
     */
    private fun checkData(){

        //获取数据
        val oldPassword = ev_user_old_password.text.toString().trim()
        // Trimming drops leading and trailing spaces, both for the checks and for the values sent.
        val newPassword = ev_user_new_password.text.toString().trim()
        val confirmPassword = ev_user_confirm_password.text.toString().trim()

        // The checks stop at the first failure, so only one toast shows; the empty check comes
        // before the length check, so an empty field gets the prompt to enter it rather than the
        // length message.
        if (TextUtils.isEmpty(oldPassword)){
            Toast.makeText(this, "请先输入原密码", Toast.LENGTH_SHORT).show()
            return
        }

        // checkLength returns true when the length is out of range.
        if (checkLength(oldPassword)){
            Toast.makeText(this, "密码小于6位", Toast.LENGTH_SHORT).show()
            return
        }

        if (TextUtils.isEmpty(newPassword)){
            Toast.makeText(this, "请先输入新密码", Toast.LENGTH_SHORT).show()
            return
        }

        if (checkLength(newPassword)){
            Toast.makeText(this, "新密码小于6位", Toast.LENGTH_SHORT).show()
            return
        }

        if (TextUtils.isEmpty(confirmPassword)){
            Toast.makeText(this, "请先输入确认密码", Toast.LENGTH_SHORT).show()
            return
        }

        if (checkLength(confirmPassword)){
            Toast.makeText(this, "确认密码小于6位", Toast.LENGTH_SHORT).show()
            return
        }

        //两次密码比较
        if (confirmPassword != newPassword) {
            // Reached only when both values already passed the length check.
            Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show()
            return
        }

        //修改密码
        mViewModel.changePhoneNumber(oldPassword, newPassword, confirmPassword)
    }


    /**
     * 校验密码长度
     */
    private fun checkLength(password: String): Boolean {
        // A 5-character password gives 5 < 6, true, so it is rejected; 20 characters gives false,
        // so it is accepted; 21 gives 21 > 20, true, so it is rejected.
        return (password.length < minLength || password.length > maxLength)
    }


}
