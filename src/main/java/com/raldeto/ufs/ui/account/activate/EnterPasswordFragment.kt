/*
 * Is the password page of activation: it reads the password twice, checks it locally and asks the
 * shared ActivateViewModel to activate with the code and phone stored earlier. On success it hands
 * the account and password back as RESULT_OK extras to whoever started ActivateActivity, then
 * finishes that activity.
 */
package com.raldeto.ufs.ui.account.activate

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

    private val mViewModel by lazy {
        // Uses the activity-scoped model, so account, code and phone are the ones the earlier
        // pages left there.
        ViewModelProviders.of(activity!!).get(ActivateViewModel::class.java)
    }

    companion object {
        val TAG = EnterPasswordFragment::class.simpleName
        fun newInstance() =
            EnterPasswordFragment().apply {
                arguments = Bundle()
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_account_activate_enter_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel.activateLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                // If the fragment is no longer attached, no result is set and nothing finishes.
                activity?.let { ctx ->
                    ctx.setResult(Activity.RESULT_OK, Intent().apply {
                        // The caller must read these exact keys. The password is the trimmed value
                        // that activate stored.
                        putExtra("Account", mViewModel.account)
                        putExtra("Password", mViewModel.password)
                    })
                    ctx.finish()
                }
            }
        })
        requireView().findViewById<Button>(R.id.btn_activate_account)
            .setOnClickListener {
                // Both fields are trimmed, so spaces at the ends are dropped before the checks and
                // before sending.
                val password = requireView().findViewById<EditText>(R.id.et_password)
                    .text.toString().trim()
                val password2 = requireView().findViewById<EditText>(R.id.et_password_again)
                    .text.toString().trim()
                // Checks run in order and stop at the first failure: empty, length outside 6 to
                // 20, empty confirmation, then mismatch. For example, "abc12" in both fields fails
                // on length.
                if (password.isEmpty()) {
                    toast(R.string.enter_password)
                } else if (password.length < 6 || password.length > 20) {
                    toast(R.string.password_describe)
                } else if (password2.isEmpty()) {
                    toast(R.string.enter_password)
                } else if (password != password2) {
                    toast(getString(R.string.password_different))
                } else {
                    // The password is stored in the model here, which is where the result extras
                    // read it.
                    mViewModel.activate(password)
                }
            }
    }
}
