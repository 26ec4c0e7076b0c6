/*
 * Hosts the question list fragment under a title bar, with a search entry. On first access the
 * fragment is looked up by tag and added only if missing, so a restored instance is reused instead
 * of being duplicated. The title bar's right text opens the question editor, and the search text
 * opens search in "question" mode. Only results for request code 1923 with RESULT_OK are passed on
 * to the fragment.
 */
package com.raldeto.ufs.ui.community.questionanswer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.lib.widget.TitleView
import com.raldeto.ufs.ui.search.SearchActivity

class QuestionAnswerActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, QuestionAnswerActivity::class.java))
        }
    }

    /**
     * The fragment is found by tag first, so an instance that the fragment manager restored is
     * reused. Otherwise a new one is created and added to R.id.content under that tag.
     */
    private val questionAnswerFragment: QuestionAnswerFragment by lazy {
        supportFragmentManager.findFragmentByTag(QuestionAnswerFragment.TAG) as QuestionAnswerFragment?
                ?: QuestionAnswerFragment.newInstance()
                        .also {
                            supportFragmentManager.beginTransaction()
                                    .add(R.id.content, it, QuestionAnswerFragment.TAG)
                                    .commit()
                        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_answer)
        // Reading the lazy property here, after setContentView, runs the find-or-add step before
        // the show transaction is committed.
        supportFragmentManager.beginTransaction().show(questionAnswerFragment).commit()
    }

    /**
     * The title bar and search views are wired here, once the window is attached, rather than in
     * onCreate.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initListener()
    }

    private fun initListener() {
        val title_view = findViewById<TitleView>(R.id.title_view)
        title_view.setRightTextSize(this, 15F)
        title_view.setRightTextListener {
            QuestionEditActivity.start(this)
        }

        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            SearchActivity.start(this,"question")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and non-OK results stop here and never reach the fragment.
        if (requestCode == 1923 && resultCode == Activity.RESULT_OK) {
            questionAnswerFragment.onActivityResult(requestCode, resultCode, data)
        }
    }
}
