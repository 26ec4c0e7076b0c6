/*
 * Hosts one CoachSubordinateFragment in R.id.content and makes the title bar's right button open
 * SearchActivity with the "subordinate" key. The fragment is attached lazily. onCreate reads the
 * lazy value after setContentView, so the container view exists before the fragment is added.
 */
package com.raldeto.ufs.ui.coach.subordinate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.lib.widget.TitleView
import com.raldeto.ufs.ui.search.SearchActivity

class CoachSubordinateActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CoachSubordinateActivity::class.java))
        }
    }


    /**
     * Looks up the fragment by tag first. After recreation, the fragment the manager restored is
     * reused instead of a second copy being added.
     */
    private val mCoachSubordinateFragment by lazy {
        var fragment =
            supportFragmentManager.findFragmentByTag(CoachSubordinateFragment.TAG) as? CoachSubordinateFragment
        if (null == fragment) {
            fragment = CoachSubordinateFragment.newInstance()

            supportFragmentManager.beginTransaction()
                    .add(R.id.content, fragment, CoachSubordinateFragment.TAG)
                    .commit()
        }
        fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_coach_subordinate)

        findViewById<TitleView>(R.id.title_view).setRightButtonListener(View.OnClickListener {
            SearchActivity.start(this, "subordinate")
        })

        mCoachSubordinateFragment
    }
}
