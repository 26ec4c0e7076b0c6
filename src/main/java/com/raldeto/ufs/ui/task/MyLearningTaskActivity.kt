/*
 * Shows the my-learning-task layout and adds no behaviour beyond what BaseActivity provides.
 */
package com.raldeto.ufs.ui.task

import android.os.Bundle
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity

class MyLearningTaskActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mian_activity_my_learning_task)
    }
}
