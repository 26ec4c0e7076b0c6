/*
 * Hosts one study-record fragment inside the R.id.content container of its layout. A lazy property
 * finds or adds the fragment, and onCreate touches it only after setContentView so that the
 * container already exists.
 */
package com.raldeto.ufs.ui.user

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity

class MyStudyRecordActivity : BaseActivity() {

    // Reuses the fragment already attached under its tag, otherwise adds a new one
    private val studyRecordFragment by lazy {
        // After the activity is recreated, the fragment manager restores the fragment under this
        // tag, so looking it up first avoids adding a second copy.
        supportFragmentManager.findFragmentByTag(MyStudyRecordFragment.TAG)
                as MyStudyRecordFragment?
                ?: MyStudyRecordFragment.newInstance().also {
                    supportFragmentManager.beginTransaction()
                            .add(R.id.content, it, MyStudyRecordFragment.TAG)
                            .commit()
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_study_record)
        supportFragmentManager.beginTransaction()
                .show(studyRecordFragment)
                .commit()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MyStudyRecordActivity::class.java))
        }
    }

}
