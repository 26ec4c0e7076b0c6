/*
 * Hosts the subordinate list screen: it inflates the layout, opens search with the
 * ability_subordinate key from the title bar's right button, and places a new
 * PersonalAbilityFragment in the content container.
 */
package com.raldeto.ufs.ui.ability.person

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.lib.widget.TitleView
import com.raldeto.ufs.ui.search.SearchActivity

/**
 *  - 下属胜任力列表
 *  PersonalAbilityActivity
 */
class PersonalAbilityActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ability_activity_personal_ability)
        findViewById<TitleView>(R.id.ability_title_view)
                .setRightButtonListener(View.OnClickListener {
                    SearchActivity.start(this, "ability_subordinate")
                })

        // Runs on every onCreate, so after recreation the fragment is replaced with a fresh
        // instance.
        supportFragmentManager.beginTransaction()
                .replace(R.id.content, PersonalAbilityFragment.newInstance())
                .commit()
    }

    companion object {
        /**
         * A null context builds the Intent but starts nothing.
         */
        fun start(context: Context?) {
            val intent = Intent(context, PersonalAbilityActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
