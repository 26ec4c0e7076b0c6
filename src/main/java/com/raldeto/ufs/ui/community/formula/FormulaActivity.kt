/*
 * Shows the formula list: onCreate sets the layout, then reading the lazy formulaFragment reuses
 * the fragment registered under FormulaFragment.TAG or adds a new one into R.id.content before a
 * second transaction shows it. The search bar opens SearchActivity with the "formula" key.
 */
package com.raldeto.ufs.ui.community.formula

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.ui.search.SearchActivity

/**
 * 配方列表
 */
class FormulaActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_formula)

        supportFragmentManager.beginTransaction()
            .show(formulaFragment).commit()

        initListener()
    }

    /**
     * Looking up by tag first keeps a recreated activity from adding a second copy on top of the
     * restored one.
     */
    private val formulaFragment by lazy {
        var formulaFragment = supportFragmentManager.findFragmentByTag(FormulaFragment.TAG) as FormulaFragment?
        if (formulaFragment == null) {
            formulaFragment = FormulaFragment.newInstance()
            supportFragmentManager.beginTransaction()
                .add(R.id.content, formulaFragment!!, FormulaFragment.TAG)
                .commit()
        }
        return@lazy formulaFragment!!
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            SearchActivity.start(this, "formula")
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FormulaActivity::class.java))
        }
    }
}
