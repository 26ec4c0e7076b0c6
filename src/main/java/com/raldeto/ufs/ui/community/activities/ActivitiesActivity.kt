/*
 * Hosts the activities list screen. The companion start helper launches it, onCreate inflates the
 * layout and shows the list fragment, and once the activity is attached to its window the search
 * label opens the search screen with the "activities" scope.
 */
package com.raldeto.ufs.ui.community.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.ui.search.SearchActivity

class ActivitiesActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ActivitiesActivity::class.java))
        }
    }

    /**
     * Reuses a fragment already held under its tag, for example after the activity is re-created,
     * and only adds a new one into R.id.content when none is found, so the list is never added
     * twice. It is first read in onCreate after setContentView, so the container exists.
     */
    private val activitiesFragment: ActivitiesFragment by lazy {
        supportFragmentManager.findFragmentByTag(ActivitiesFragment.TAG) as ActivitiesFragment?
            ?: ActivitiesFragment.newInstance().apply {
                supportFragmentManager.beginTransaction().add(R.id.content, this, ActivitiesFragment.TAG).commit()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activities)
        supportFragmentManager.beginTransaction().show(activitiesFragment).commit()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initListener()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            SearchActivity.start(this@ActivitiesActivity, "activities")
        }
    }
}
