/*
 * Collects a new password, checks it locally and submits it through the RetrievingViewModel shared
 * with the activity. It observes retrievingLiveData, and on SUCCESS it returns the account and
 * password to the caller of RetrievingActivity as RESULT_OK extras and finishes the activity. The
 * button handler calls retrievingPassword only after every local check passes, so each request
 * started here carries a password of 6 to 20 characters that was entered the same way twice.
 */
package com.raldeto.ufs.ui.account.retrieving

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.widget.toast

class EnterPasswordFragment : BaseFragment() {

    companion object {

        /**
         * simpleName is nullable, so this tag has type String?.
         */
        val TAG = EnterPasswordFragment::class.simpleName

        /**
         * 创建实例。
         */
        fun newInstance(): EnterPasswordFragment {
            val fragment = EnterPasswordFragment()
            fragment.arguments = Bundle()
            return fragment
        }

    }

    private val mViewModel by lazy { ViewModelProviders.of(activity!!).get(RetrievingViewModel::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account_retrieving_enter_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observed with the fragment as lifecycle owner; checkState receives every state before
        // SUCCESS is tested.
        mViewModel.retrievingLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                val activity = activity
                if (activity != null) {
                    // Account uses the same extra key that RetrievingActivity.start uses, and the
                    // password comes from the view model rather than from the field.
                    activity.setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra("Account", mViewModel.account)
                        putExtra("Password", mViewModel.password)
                    })
                    activity.finish()
                }
            }
        })
        requireView().findViewById<Button>(R.id.btn_activate_account).setOnClickListener {
            val password = requireView().findViewById<EditText>(R.id.et_password).text.toString().trim()
            val password2 = requireView().findViewById<EditText>(R.id.et_password_again).text.toString().trim()
            // Checks run in order and only the first failure is toasted. For example, "12345" (5
            // characters) shows password_describe, and "abcdef" against "abcdeg" shows
            // password_different. Both fields are trimmed first, so surrounding spaces do not
            // count toward the length.
            when {
                password.isEmpty() -> toast(R.string.enter_password)
                password.length < 6 || password.length > 20 -> toast(R.string.password_describe)
                password2.isEmpty() -> toast(R.string.enter_password)
                password != password2 -> toast(getString(R.string.password_different))
                else -> mViewModel.retrievingPassword(password)
            }
        }
    }

}
