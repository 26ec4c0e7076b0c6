/*
 * Shows the account held by the shared RetrievingViewModel and lets the user pick email or phone
 * recovery. The view model is taken from the host activity, so the type set here is the one
 * SendCodeFragment and the activity's title listener read later. Picking a way finds or adds
 * SendCodeFragment in the same container, then shows it and hides this fragment in one back-stack
 * transaction, so Back returns here.
 */
package com.raldeto.ufs.ui.account.retrieving

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment

class ChooseWayFragment : BaseFragment() {

    companion object {

        /**
         * 创建实例。
         */
        fun newInstance(): ChooseWayFragment {
            val fragment = ChooseWayFragment()
            fragment.arguments = Bundle()
            return fragment
        }

    }

    /**
     * Scoped to the host activity rather than this fragment, so it is the instance the activity
     * created; activity!! throws if this is first read while detached.
     */
    private val mViewModel by lazy {
        ViewModelProviders.of(activity!!).get(RetrievingViewModel::class.java)
    }

    /**
     * 发送验证码Fragment。
     */
    private val sendCodeFragment: SendCodeFragment by lazy {
        // Reuses a fragment the manager already holds under SendCodeFragment.TAG, so a second copy
        // is not added to R.id.content.
        var fragment: SendCodeFragment? = fragmentManager?.findFragmentByTag(SendCodeFragment.TAG) as SendCodeFragment?
        if (fragment == null) {
            fragment = SendCodeFragment.newInstance()
            // This add is committed on its own, outside the back stack, so popping the show/hide
            // transaction only hides the page again instead of removing it.
            fragmentManager?.beginTransaction()?.add(R.id.content, fragment, SendCodeFragment.TAG)?.commit()
        }
        fragment!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_account_retrieving_choose_way, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tv_account).text = mViewModel.account

        // 邮箱找回
        requireView().findViewById<Button>(R.id.btn_email).setOnClickListener {
            // A click is ignored when the way has no value; the type is set before the page
            // changes so the next page and the title listener see it.
            if (mViewModel.email != null) {
                mViewModel.type = RetrievingActivity.TYPE_EMAIL
                showSendCode()
            }
        }

        // 手机找回
        requireView().findViewById<Button>(R.id.btn_phone).setOnClickListener {
            if (mViewModel.phone != null) {
                mViewModel.type = RetrievingActivity.TYPE_PHONE
                showSendCode()
            }
        }

    }

    /**
     * 展示发送验证码
     */
    private fun showSendCode() {
        // The lazy getter runs first, so its add transaction is queued ahead of this one.
        fragmentManager!!.beginTransaction().show(sendCodeFragment).hide(this).addToBackStack(null).commit()
    }

}
