/*
 * Hosts the password-recovery flow and owns the RetrievingViewModel that its fragments share. On
 * creation it validates the account passed to start, and once validation succeeds it adds the
 * choose-way page; later pages are shown by the fragments through back-stack transactions. A
 * back-stack listener then sets the title from the visible fragment, using the view model's type
 * to tell email from phone on the send-code page. The caller receives the outcome in its result
 * callback under REQUEST_CODE.
 */
package com.raldeto.ufs.ui.account.retrieving

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.widget.TitleView
import com.raldeto.ufs.ui.account.activate.EnterPhoneFragment

/**
 * 找回密码Activity。
 */
class RetrievingActivity : BaseActivity() {

    companion object {

        /**
         * The caller matches this code in its result callback; EnterPasswordFragment sets
         * RESULT_OK with Account and Password extras.
         */
        const val REQUEST_CODE = 12314

        /**
         * Stored in RetrievingViewModel.type by ChooseWayFragment.
         */
        const val TYPE_EMAIL = 0

        const val TYPE_PHONE = 1

        fun start(context: Activity, account: String) {
            val intent = Intent(context, RetrievingActivity::class.java)
            intent.putExtra("Account", account)
            context.startActivityForResult(intent, REQUEST_CODE)
        }

    }

    /**
     * Owned by this activity, so it outlives configuration changes and is the same instance the
     * fragments obtain from their activity.
     */
    private val mViewModel by lazy { ViewModelProviders.of(this).get(RetrievingViewModel::class.java) }

    /**
     * 选择改方式Fragment。
     */
    private val chooseWayFragment: ChooseWayFragment by lazy {
        ChooseWayFragment.newInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_retrieving)
        // The account is checked first, and the choose-way page appears only after validation
        // succeeds. A validation that already succeeded in this view model is not repeated.
        if (mViewModel.validateLiveData.value?.state != HttpStateEnum.SUCCESS) {
            mViewModel.validate(intent.getStringExtra("Account"))
        }
        mViewModel.validateLiveData.observe(this, Observer {
            checkState(it)
            // The tag lookup stops a second copy from being added when LiveData delivers SUCCESS
            // again to a new observer while the manager already holds the page; the lookup and the
            // add use the same tag.
            if (it.state == HttpStateEnum.SUCCESS && supportFragmentManager.findFragmentByTag(EnterPhoneFragment.TAG) == null) {
                // Added without addToBackStack, so it is the base page that popping later
                // transactions returns to.
                supportFragmentManager.beginTransaction().add(R.id.content, chooseWayFragment, EnterPhoneFragment.TAG)
                        .show(chooseWayFragment).commit()
            }
        })

        /**
         * 侦听fragment栈的变化以便切换不同的标题。
         */
        supportFragmentManager.addOnBackStackChangedListener {
            // Runs after every push or pop. If several fragments are visible, the last match in
            // the list sets the title, and fragments of other types leave the title unchanged.
            val list = supportFragmentManager.fragments
            list.forEach {
                if (it.isAdded && it.isVisible) {
                    when {
                        it is ChooseWayFragment -> findViewById<TitleView>(R.id.title_view).setTitleText("找回密码")
                        // The send-code title depends on the type ChooseWayFragment stored in the
                        // shared view model.
                        it is SendCodeFragment && mViewModel.type == TYPE_EMAIL -> findViewById<TitleView>(R.id.title_view).setTitleText("邮箱找回")
                        it is SendCodeFragment && mViewModel.type == TYPE_PHONE -> findViewById<TitleView>(R.id.title_view).setTitleText("手机号找回")
                        it is EnterPasswordFragment -> findViewById<TitleView>(R.id.title_view).setTitleText("输入新密码")
                    }
                }
            }
        }
    }

}
