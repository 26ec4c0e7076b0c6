/*
 * Is the first activation page: it reads the account, checks its length locally and asks the
 * shared ActivateViewModel to validate it. The model is scoped to the host activity, so later
 * pages see the account and email it stores. When validation succeeds while this page is visible,
 * it shows the phone page and hides itself in one transaction on the back stack, so Back returns
 * here.
 */
package com.raldeto.ufs.ui.account.activate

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

class EnterAccountFragment : BaseFragment() {
    /**
     * Found by tag or created and added on first use. That add commits separately, before the show
     * transaction that first reads this property.
     */
    private val enterPhoneFragment by lazy {
        (fragmentManager?.findFragmentByTag(EnterPhoneFragment.TAG) as? EnterPhoneFragment)
            ?: EnterPhoneFragment.newInstance().also {
                fragmentManager?.beginTransaction()
                    ?.add(
                        R.id.content,
                        it,
                        EnterPhoneFragment.TAG
                    )
                    ?.commit()
            }
    }
    private val mViewModel by lazy {
        // activity!! throws if this is read while the fragment is detached. The lazy keeps the
        // first model it gets.
        ViewModelProviders.of(activity!!).get(ActivateViewModel::class.java)
    }

    companion object {
        val TAG = EnterAccountFragment::class.simpleName

        fun newInstance() =
            EnterAccountFragment().apply {
                arguments = Bundle()
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_account_activate_enter_work_number, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mViewModel.validateLiveData.observe(this, Observer {
            checkState(it)
            // LiveData hands its latest value to an observer again when the observer becomes
            // active. Without !isHidden, a hidden page holding an old SUCCESS could push the phone
            // page a second time.
            if (it.state == HttpStateEnum.SUCCESS && !isHidden) {
                fragmentManager!!.beginTransaction()
                    .show(enterPhoneFragment)
                    .hide(this)
                    .addToBackStack(null)
                    .commit()
            }
        })
        requireView().findViewById<Button>(R.id.btn_next)
            .setOnClickListener {
                val rawAccount = requireView().findViewById<EditText>(R.id.et_account)
                    .text.toString().trim()
                // Anything shorter than 9 characters, empty included, shows the hint. For example,
                // "12345678" (8 characters) is rejected, while "123456789" is sent for validation.
                if (rawAccount.isEmpty() || rawAccount.length < 9) {
                    toast(R.string.enter_work_number)
                } else {
                    mViewModel.validate(rawAccount)
                }
            }

    }
}
