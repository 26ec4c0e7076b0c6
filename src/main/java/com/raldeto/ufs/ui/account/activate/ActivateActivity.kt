/*
 * Hosts the account-activation pages in R.id.content and is started for a result through start,
 * using REQUEST_CODE. On first creation it adds the account-entry page through the lazy
 * enterAccountFragment and shows it. From there the pages add, swap and finish the activity
 * themselves.
 */
package com.raldeto.ufs.ui.account.activate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity

class ActivateActivity : BaseActivity() {

    /**
     * Reuses the page that the fragment manager already holds under its tag, so a restored
     * activity doesn't add a second copy. Otherwise it creates the page and commits the add on
     * first access.
     */
    private val enterAccountFragment by lazy {
        (supportFragmentManager.findFragmentByTag(EnterAccountFragment.TAG) as? EnterAccountFragment) ?: EnterAccountFragment.newInstance().also {
            supportFragmentManager.beginTransaction()
                .add(R.id.content, it, EnterAccountFragment.TAG)
                .commit()
        }
    }

    companion object {
        /**
         * Callers compare against this in onActivityResult to pick out the result that the
         * password page sets.
         */
        const val REQUEST_CODE = 12977

        fun start(context: Activity) {
            context.startActivityForResult(
                Intent(
                    context,
                    ActivateActivity::class.java
                ),
                REQUEST_CODE
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activate)
        // A recreated activity keeps its restored pages as they were shown or hidden.
        if (savedInstanceState == null) {
            // Reading enterAccountFragment inside this builder runs the lazy add transaction
            // first, so the show is committed after that add.
            supportFragmentManager.beginTransaction()
                .show(enterAccountFragment)
                .commit()
        }
    }
}
