/*
 * Hosts the case list fragment and connects the title and toolbar buttons to the draft, edit and
 * search screens. The fragment is looked up by tag first, so after the activity is recreated the
 * restored instance is reused rather than added a second time. Otherwise a new fragment is added
 * to R.id.content the first time the lazy property is read.
 */
package com.raldeto.ufs.ui.community.casecenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.lib.widget.TitleView
import com.raldeto.ufs.ui.search.SearchActivity

class CaseCenterActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CaseCenterActivity::class.java))
        }
    }

    private val caseCenterFragment by lazy {
        supportFragmentManager.findFragmentByTag(CaseCenterFragment.TAG) as CaseCenterFragment?
                ?: CaseCenterFragment.newInstance().also {
                    supportFragmentManager.beginTransaction()
                        .add(R.id.content, it, CaseCenterFragment.TAG)
                        .commit()
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_case_center)
        // Reading caseCenterFragment here runs the lazy lookup or add, and this second transaction
        // then shows the fragment.
        supportFragmentManager.beginTransaction()
            .show(caseCenterFragment)
            .commit()

        //草稿箱
        findViewById<TitleView>(R.id.title_view).setRightButtonListener {
            CaseDraftActivity.start(this)
        }

        //新增
        findViewById<ImageButton>(R.id.btn_add).setOnClickListener {
            CaseEditActivity.start(this)
        }

        //搜索
        findViewById<Button>(R.id.btn_search).setOnClickListener {
            SearchActivity.start(this, "case_center")
        }
    }
}
