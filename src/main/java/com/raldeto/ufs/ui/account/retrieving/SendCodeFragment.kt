/*
 * Screen for the middle step of password recovery, sharing the activity-scoped RetrievingViewModel
 * with the other recovery screens. Pressing send calls sendCode; a successful reply stores the
 * code in the view model and starts a one-minute Timer that drives the send button through
 * cannotSend and canSend. Pressing next compares the typed code with the stored one locally and,
 * if they match, shows EnterPasswordFragment in place of this one on the back stack.
 * visibleChanged re-binds a running countdown and refills the account field each time the screen
 * becomes visible.
 */
package com.raldeto.ufs.ui.account.retrieving

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.raldeto.ufs.R
import com.raldeto.ufs.Timer
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.ui.account.CodeDto
import com.raldeto.ufs.ui.account.activate.EnterPhoneFragment
import com.raldeto.ufs.widget.add
import com.raldeto.ufs.widget.toast

class SendCodeFragment: BaseFragment() {
    companion object {
        val TAG = SendCodeFragment::class.simpleName
        fun newInstance(): SendCodeFragment {
            val args = Bundle()
            val fragment = SendCodeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Scoped to the activity, so this returns the same view model instance as the other fragments
     * of that activity.
     */
    internal val mViewModel by lazy {
        ViewModelProviders.of(activity!!).get(RetrievingViewModel::class.java)
    }

    /**
     * Reuses a fragment already registered under its tag, or creates one and adds it to
     * R.id.content, so repeated use doesn't add a second copy.
     */
    private val enterPasswordFragment by lazy {
        fragmentManager?.findFragmentByTag(EnterPasswordFragment.TAG) as EnterPasswordFragment?
            ?: EnterPasswordFragment.newInstance().apply {
                this@SendCodeFragment.fragmentManager?.beginTransaction()?.add(R.id.content, this, EnterPasswordFragment.TAG)?.commit()
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_retrieving_send_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A value already held here was handled by an earlier view; its countdown is resumed in
        // visibleChanged.
        val handledState = mViewModel.sendCodeLiveData.value
        mViewModel.sendCodeLiveData.observe(this, Observer<HttpState<CodeDto>> {
            // The identity check skips the value LiveData replays to a new observer, so an old
            // reply doesn't restart the timer or overwrite the code.
            if (it.state == HttpStateEnum.SUCCESS && it !== handledState) {
                mViewModel.code = it.t?.code
                // The deadline is now plus 1 × 60 × 1000 = 60000 ms; the key is
                // EnterPhoneFragment.TAG, the same key visibleChanged checks.
                Timer
                    .bindTimer(EnterPhoneFragment.TAG!!, System.currentTimeMillis() + 1 * 60 * 1000)
                    .subscribe({
                        cannotSend(it)
                    }, {
                        //异常
                    }, {
                        canSend()
                    })
                    ?.add(mDisposable)
            }
        })

        requireView().findViewById<Button>(R.id.btn_next).setOnClickListener {
            val code = requireView().findViewById<EditText>(R.id.et_code).text.toString()
            // Leading and trailing spaces are ignored, and while no code has been received the
            // stored code is null, so no input matches.
            if (code.trim() == mViewModel.code) {
                fragmentManager!!.beginTransaction()
                    .show(enterPasswordFragment)
                    .hide(this)
                    .addToBackStack(null)
                    .commit()
            } else {
                toast(R.string.code_error)
            }
        }

    }

    override fun visibleChanged(visible: Boolean, firstTime: Boolean) {
        super.visibleChanged(visible, firstTime)
        if (visible) {
            // A countdown started earlier is re-bound so the button shows the remaining wait again
            // after the screen reappears.
            if (Timer.timerExist(EnterPhoneFragment.TAG!!)) {
                Timer
                    .bindTimer(EnterPhoneFragment.TAG!!)
                    ?.subscribe({
                        cannotSend(it)
                    }, {
                        //异常
                    }, {
                        canSend()
                    })
                    ?.add(mDisposable)
            }

            // For email the address comes from the account check and can't be edited; for phone
            // the field stays editable.
            if (mViewModel.type == 0) {
                requireView().findViewById<TextView>(R.id.et_account).setHint(R.string.enter_email)
                requireView().findViewById<TextView>(R.id.et_account).text = mViewModel.email?:""
                requireView().findViewById<TextView>(R.id.et_account).isEnabled = false
            } else {
                requireView().findViewById<TextView>(R.id.et_account).setHint(R.string.enter_phone)
                requireView().findViewById<TextView>(R.id.et_account).text = mViewModel.phone?:""
                requireView().findViewById<TextView>(R.id.et_account).isEnabled = true
            }

            // The listener is set again on each show; the new one replaces the previous one.
            requireView().findViewById<Button>(R.id.btn_send_code).setOnClickListener {
                val account = requireView().findViewById<TextView>(R.id.et_account).text.toString().trim()
                if (account.isEmpty()) {
                    if (mViewModel.type == 0) {
                        toast(R.string.enter_email)
                    } else {
                        toast(R.string.enter_phone)
                    }
                } else {
                    mViewModel.sendCode(account)
                }
            }
        }
    }

    internal fun canSend() {
        requireView().findViewById<Button>(R.id.btn_send_code).isEnabled = true
        requireView().findViewById<Button>(R.id.btn_send_code).setText(R.string.send_code)
    }

    /**
     * The value from the timer fills the placeholder in later_send_again, and the button stays
     * disabled until canSend runs.
     */
    internal fun cannotSend(it: Long?) {
        requireView().findViewById<Button>(R.id.btn_send_code).setText(String.format(getString(R.string.later_send_again), it))
        requireView().findViewById<Button>(R.id.btn_send_code).isEnabled = false
    }
}
