/*
 * Hosts the collection screen by attaching a MyCollectionFragment and wiring the title bar's
 * search button. The fragment is created with this activity's view model position. The button
 * instead reads the position from the fragment's own view model, because the fragment writes page
 * changes into that separate instance.
 */
package com.raldeto.ufs.ui.user.collection

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.lib.widget.TitleView
import com.raldeto.ufs.ui.search.SearchActivity

class MyCollectionActivity : BaseActivity(){
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MyCollectionActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val mViewModel: MyCollectionViewModel by lazy {
        ViewModelProviders.of(this).get(MyCollectionViewModel::class.java)
    }

    /**
     * The tag is looked up first so that after recreation the fragment the manager restored is
     * reused instead of a second copy being added over it.
     */
    private val collectionFragment by lazy {
        (supportFragmentManager.findFragmentByTag(MyCollectionFragment.TAG) as MyCollectionFragment?) ?: MyCollectionFragment.newInstance(
            "Collection",
            mViewModel.mCurrentPosition
        ).also {
            supportFragmentManager.beginTransaction().add(R.id.content, it, MyCollectionFragment.TAG).commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collection)
        // Reading collectionFragment here runs the lazy block, so the add transaction is committed
        // before this show transaction.
        supportFragmentManager.beginTransaction().show(collectionFragment).commit()

        findViewById<TitleView>(R.id.title_view).setRightButtonListener(View.OnClickListener {
            // ViewModelProviders.of(collectionFragment) returns the fragment-scoped view model,
            // the one onPageSelected updates, so the current tab is passed to SearchActivity.
            SearchActivity.start(this, "collection", ViewModelProviders.of(collectionFragment).get(MyCollectionViewModel::class.java).mCurrentPosition)
        })
    }
}
