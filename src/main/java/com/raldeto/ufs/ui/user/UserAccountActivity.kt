/*
 * Shows the signed-in user's account details and lets the user change the avatar or open the
 * phone-number screen. The account is fetched through the view model on every resume, and each
 * result refreshes the cached user in UserApp and fills the fields. A new avatar is chosen from
 * the camera or gallery through a bottom sheet, uploaded, and then saved with changePhoto. A
 * successful save triggers another account fetch, so the screen always redraws from server data
 * rather than from the local pick.
 */
package com.raldeto.ufs.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.listener.OnSelectPhotoCallBack
import com.raldeto.ufs.lib.listener.SelectPhotoStateEnum
import com.raldeto.ufs.lib.utils.BottomSheetDialogUtils
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.ui.user.setting.ChangePhoneNumberActivity
import com.raldeto.ufs.utils.PhotoSelectorUtils
import com.raldeto.ufs.utils.ToolsUtils
import com.raldeto.ufs.widget.toast
import kotlinx.android.synthetic.main.activity_user_account.*

/**
 * 个人账户
 */
class UserAccountActivity : BaseActivity() {

    // Created on first access, which happens in registerRequest during onCreate;
    // ViewModelProviders keeps the same instance across configuration changes.
    private val mViewModel: UserAccountViewModel by lazy { ViewModelProviders.of(this)[UserAccountViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_account)
        // Observers are registered once here, before onResume sends the first fetch, so every
        // result reaches this screen.
        registerRequest()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so a number changed in ChangePhoneNumberActivity
        // shows up when the user comes back.
        mViewModel.mUserAccount()
    }

    /**
     * 设置监听
     */
    private fun initListener() {
        // Passes the phone number currently shown, trimmed, to the next screen.
        relative_layout_phone.setOnClickListener {
            //点击手机号跳转页面
            ChangePhoneNumberActivity.start(this, iv_account_phone_number.text.toString().trim())
        }

        //更换头像
        relative_layout.setOnClickListener { initDialog() }
    }

    /**
     * 注册网络请求
     */
    private fun registerRequest() {
        // Receives every state of the account request; only SUCCESS carries data to display.
        mViewModel.mUserAccountLiveData.observe(this, Observer {

            checkState(it)

            if (it.state == HttpStateEnum.SUCCESS) {
                setUserAccountData(it.t)
            }
        })

        mViewModel.mChangPhotoLiveData.observe(this, Observer {
            // After the avatar is saved, the account is fetched again to load the new face URL,
            // with the loading indicator kept up.
            if (it.state == HttpStateEnum.SUCCESS) {
                showLoading()
                mViewModel.mUserAccount()
            } else if (it.state == HttpStateEnum.ERROR) {
                dismissLoading()
                toast(it.msg)
            }
        })

        mViewModel.mPhotoUploadLiveData.observe(this, Observer {
            when (it.state) {
                HttpStateEnum.LOADING -> showLoading()
                HttpStateEnum.SUCCESS -> {
                    // Only the first uploaded file is used; a null result or entry gives a null
                    // url.
                    val url = it.t?.get(0)?.cdnUri
                    // changePhoto is called only when isCompleteUrl returns a non-null URL.
                    ToolsUtils.isCompleteUrl(url)?.let { photoUrl ->
                        mViewModel.changePhoto(photoUrl)
                    }
                }
                HttpStateEnum.ERROR -> {
                    dismissLoading()
                    toast(it.msg)
                }
            }
        })
    }

    /**
     * 刷新用户信息
     */
    private fun setUserAccountData(userAccountDto: UserAccountDto?) {
        //刷新用户信息
        UserApp.user?.update(face = userAccountDto?.face,
                mobile = userAccountDto?.mobile)

        // With no face URL, the placeholder itself is loaded; both branches crop the image to a
        // circle.
        if (userAccountDto?.face == null) {
            GlideApp.with(this).load(R.drawable.icon_user_placeholder)
                    .error(R.drawable.icon_user_placeholder)
                    .placeholder(R.drawable.icon_user_placeholder)
                    .circleCrop()
                    .into(iv_account_photo)
        } else {
            GlideApp.with(this).load(userAccountDto.face)
                    .error(R.drawable.icon_user_placeholder)
                    .placeholder(R.drawable.icon_user_placeholder)
                    .circleCrop()
                    .into(iv_account_photo)
        }

        // Falls back to the login when nickName is null or empty, so the login can appear both
        // here and in the job-number field.
        if (userAccountDto?.nickName.isNullOrEmpty()) {
            tv_account_name.text = userAccountDto?.login
        } else {
            tv_account_name.text = userAccountDto?.nickName
        }
        tv_account_job_number.text = userAccountDto?.login
        tv_account_birth_day.text = userAccountDto?.birthday?.let { TimeUtils.format(it, "yyyy-MM-dd") }

        if (userAccountDto?.gender.isNullOrEmpty()) {
            tv_account_sex.text = userAccountDto?.gender
        } else {
            // Gender codes are mapped to labels: "M" to 男, "F" to 女.
            if (userAccountDto?.gender == "M")
                tv_account_sex.text = "男"
            else if (userAccountDto?.gender == "F")
                tv_account_sex.text = "女"
        }
        iv_account_phone_number.text = userAccountDto?.mobile
        tv_account_city.text = userAccountDto?.city
        tv_account_email.text = userAccountDto?.email
        tv_account_business_unit.text = userAccountDto?.divisionName
        tv_account_region.text = userAccountDto?.regionName
        tv_account_partition.text = userAccountDto?.subRegionName
        tv_account_role.text = userAccountDto?.roleName
        // Only an isSale value of 1 counts as 是; 0, null and any other value show 否.
        tv_account_is_sales.text = if (userAccountDto?.isSale == 1) "是" else "否"
        tv_account_superior.text = userAccountDto?.leaderName
        tv_account_department_manager.text = userAccountDto?.manageName
        // A null date leaves whatever text the field already had.
        userAccountDto?.entryDate?.let { tv_account_date_entry.text = TimeUtils.formatDefault(it) }
        userAccountDto?.jobDate?.let { tv_account_date_appointment.text = TimeUtils.formatDefault(it) }
    }

    private fun initDialog() {
        BottomSheetDialogUtils.show(this, true, object : OnSelectPhotoCallBack {
            override fun callBack(view: View, state: SelectPhotoStateEnum) {
                when (state) {
                    SelectPhotoStateEnum.CAMERA -> {
                        PhotoSelectorUtils.with(this@UserAccountActivity)
                            .openCamera(PictureMimeType.ofImage())
                            .theme(R.style.picture_default_style)
                            .selectionMode(1)
                            .forResult(909)
                    }
                    SelectPhotoStateEnum.ALBUM -> {
                        PhotoSelectorUtils.with(this@UserAccountActivity)
                            .openGallery(PictureMimeType.ofImage())
                            .theme(R.style.picture_default_style)
                            .selectionMode(1)
                            .forResult(188)
                    }
                    SelectPhotoStateEnum.DELETE -> {
                        // Sends the removal to the server and clears the image view at once,
                        // without waiting for the result.
                        mViewModel.changePhoto("")
                        iv_account_photo.setImageResource(0)
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera (909) and gallery (188) picks are handled the same way; cancelled results are
        // ignored.
        if ((requestCode == 188 || requestCode == 909) && resultCode == Activity.RESULT_OK) {
            val selectedPath = PictureSelector.obtainMultipleResult(data)
            mViewModel.uploadImages(selectedPath)
        }
    }
}
