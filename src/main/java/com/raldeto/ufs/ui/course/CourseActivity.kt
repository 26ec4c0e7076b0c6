/*
 * Shows a course list for one CourseTypeEnum. start puts the type into the intent, and onCreate
 * reads it back to choose the theme, the title, the hosted CourseFragment and the search key used
 * by the title bar's right button. The theme must be applied before setContentView. The fragment
 * is created lazily and looked up by tag before a new one is added.
 */
package com.raldeto.ufs.ui.course

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.lib.widget.TitleView
import com.raldeto.ufs.ui.search.SearchActivity

class CourseActivity : BaseActivity() {
    companion object {
        fun start(context: Context, courseTypeEnum: CourseTypeEnum) {
            val intent = Intent(context, CourseActivity::class.java)
            intent.putExtra("CourseTypeEnum", courseTypeEnum)
            context.startActivity(intent)
        }
    }

    /**
     * Reads the extra that start writes under the same key; if the activity is launched without
     * it, the cast fails on first access.
     */
    private val courseTypeEnum by lazy {
        intent.getSerializableExtra("CourseTypeEnum") as CourseTypeEnum
    }

    /**
     * Reuses a fragment already registered under CourseFragment.TAG, as after recreation, so a
     * second copy is not added to R.id.content; otherwise it adds a new one and commits that
     * before the show below.
     */
    private val mCourseFragment by lazy {
        supportFragmentManager.findFragmentByTag(CourseFragment.TAG) as CourseFragment? ?:
        CourseFragment.newInstance(courseTypeEnum)
            .also { supportFragmentManager.beginTransaction().add(R.id.content, it, CourseFragment.TAG).commit() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // SENIOR falls into else and gets the orange theme.
        when(courseTypeEnum){
            CourseTypeEnum.MOGUL->setTheme(R.style.AppTheme_Amber)
            CourseTypeEnum.OFFLINE->setTheme(R.style.AppTheme_Blue)
            else->setTheme(R.style.AppTheme_Orange)
        }

        setContentView(R.layout.activity_course)

        when(courseTypeEnum){
            CourseTypeEnum.SENIOR->findViewById<TitleView>(R.id.title_view).setTitleText("进阶课程")
            CourseTypeEnum.MOGUL->findViewById<TitleView>(R.id.title_view).setTitleText("大咖讲堂")
            CourseTypeEnum.OFFLINE->findViewById<TitleView>(R.id.title_view).setTitleText("线下面授")
        }

        supportFragmentManager.beginTransaction().show(mCourseFragment).commit()

        //设置右边按钮点击事件
        findViewById<TitleView>(R.id.title_view).setRightButtonListener {
            when (courseTypeEnum) {
                CourseTypeEnum.SENIOR -> {
                    SearchActivity.start(this, "e_course")
                }
                CourseTypeEnum.MOGUL -> {
                    SearchActivity.start(this, "leader_course")
                }
                else -> {
                    SearchActivity.start(this, "offline_course")
                }
            }
        }
    }
}
