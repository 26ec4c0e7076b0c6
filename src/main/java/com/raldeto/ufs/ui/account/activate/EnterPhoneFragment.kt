/*
 * Drives one step of account activation. It shows the account and email held by an activity-scoped
 * ActivateViewModel, sends an email code, and locks the send button for a 60-second countdown
 * keyed by TAG in Timer. It checks the entered code and phone, stores them in the shared view
 * model, then swaps to EnterPasswordFragment. The countdown stream feeds each value to cannotSend
 * and calls canSend on completion.
 */
package com.raldeto.ufs.ui.account.activate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.raldeto.ufs.R
import com.raldeto.ufs.Timer
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.utils.Tools
import com.raldeto.ufs.ui.account.CodeDto
import com.raldeto.ufs.widget.add
import com.raldeto.ufs.widget.toast
import kotlinx.android.synthetic.main.fragment_account_activate_enter_phone.view.*

class EnterPhoneFragment : BaseFragment() {

    // Reuses a fragment already registered under its tag, so a recreated host does not add a
    // second copy. Otherwise it creates and adds one; lazy runs this at most once per instance.
    private val enterPasswordFragment by lazy {

        var fragment = fragmentManager?.findFragmentByTag(EnterPasswordFragment.TAG) as EnterPasswordFragment?
        if (fragment == null) {
            fragment = EnterPasswordFragment.newInstance()
            fragmentManager?.beginTransaction()
                    ?.add(R.id.content, fragment, EnterPasswordFragment.TAG)
                    ?.commit()
        }

        fragment!!
    }

    private val mViewModel by lazy {
        // Scoped to the activity so sibling fragments share account, email, code and phone.
        ViewModelProviders.of(activity!!).get(ActivateViewModel::class.java)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_account_activate_enter_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Resume a countdown that is still running from an earlier send
        if (Timer.timerExist(TAG!!)) {
            val obs = Timer.bindTimer(TAG)
            // bindTimer may return null here, so only a non-null stream is subscribed.
            if (obs != null) {
                obs.subscribe({ cannotSend(it) }, {}, { canSend() })?.add(mDisposable)
            }
        }

        // A value already held here was handled by an earlier view; its countdown is resumed above.
        val handledState = mViewModel.sendCodeLiveData.value
        mViewModel.sendCodeLiveData.observe(this, Observer<HttpState<CodeDto>> {
            checkState(it)
            // The identity check skips the current value that observe replays on attach.
            if (it.state == HttpStateEnum.SUCCESS && it !== handledState) {
                // The end time is now plus 60,000 ms, which means a 60-second lockout.
                val obs = Timer.bindTimer(TAG, System.currentTimeMillis() + 60 * 1000)
                obs.subscribe({ cannotSend(it) }, {}, { canSend() })?.add(mDisposable)
            }
        })

        requireView().tv_work_number.text = getString(R.string.work_number) + "    " + mViewModel.account
        requireView().tv_email.text = getString(R.string.email) + "    " + (mViewModel.email ?: "")
        requireView().btn_send_email_code.setOnClickListener { mViewModel.sendEmailCode() }
        // Checks run in order: code, phone empty, phone format. For example, an empty code with a
        // valid phone only shows enter_email_code.
        requireView().btn_next.setOnClickListener {
            val code = requireView().et_email_code.text.toString().trim()
            val phone = requireView().et_phone.text.toString().trim()
            if (code.isEmpty()) {
                toast(R.string.enter_email_code)
            } else if (phone.isEmpty()) {
                toast(R.string.enter_phone)
            } else if (!Tools.isMobile(phone)) {
                toast(R.string.enter_right_phone)
            } else {
                mViewModel.code = code
                mViewModel.phone = phone
                // Hide rather than replace keeps this view and its countdown subscription alive.
                // addToBackStack lets Back undo the show and hide.
                fragmentManager!!.beginTransaction()
                        .show(enterPasswordFragment)
                        .hide(this)
                        .addToBackStack(null)
                        .commit()
            }
        }
    }

    fun canSend() {
        requireView().btn_send_email_code.isEnabled = true
        requireView().btn_send_email_code.setText(R.string.send_code_to_email)
    }

    fun cannotSend(it: Long) {
        // The countdown value fills the placeholder in later_send_again.
        requireView().btn_send_email_code.text = String.format(getString(R.string.later_send_again), it)
        requireView().btn_send_email_code.isEnabled = false
    }

    companion object {
        /**
         * This nullable simple name is the Timer key, which is why TAG!! appears above.
         */
        val TAG = EnterPhoneFragment::class.simpleName
        fun newInstance() = EnterPhoneFragment().apply { arguments = Bundle() }
    }
}
