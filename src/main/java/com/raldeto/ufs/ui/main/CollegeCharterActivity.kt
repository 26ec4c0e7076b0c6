/*
 * Shows the college charter as a pull-to-refresh list and opens a tapped entry in a PDF or video
 * viewer. onCreate observes the view model's LiveData before it calls autoRefresh. The load that
 * the refresh listener starts then comes back as HttpState changes, which end the refresh and fill
 * the adapter.
 */
package com.raldeto.ufs.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.ui.PDFActivity
import com.raldeto.ufs.ui.PlayVideoActivity
import com.raldeto.ufs.ui.course.ware.CoursewareTypeEnum
import kotlinx.android.synthetic.main.activity_college_charter.*

class CollegeCharterActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CollegeCharterActivity::class.java))
        }
    }

    private val mAdapter: CollegeCharterAdapter by lazy {
        CollegeCharterAdapter().apply {
            emptyView = LayoutInflater.from(this@CollegeCharterActivity).inflate(R.layout.layout_empty, null)
            // Only PDF and VIDEO types open a viewer; tapping an entry of any other type does
            // nothing.
            setOnItemClickListener { adapter, _, position ->
                var data = adapter.data[position] as CollegeCharterDto
                if (data.type == CoursewareTypeEnum.PDF.type) {
                    PDFActivity.start(this@CollegeCharterActivity, data.filepath, data.name)
                } else if (data.type == CoursewareTypeEnum.VIDEO.type) {
                    PlayVideoActivity.start(this@CollegeCharterActivity, data.filepath)
                }
            }
        }
    }

    // Lazy, so the ViewModel is fetched on first use inside onCreate; it is scoped to this
    // activity, so it survives configuration changes.
    private val mViewModel: CollegeCharterViewModel by lazy {
        ViewModelProviders.of(this).get(CollegeCharterViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_college_charter)

        mViewModel.mCollegeCharterLiveData.observe(this, Observer {
            if (it.state == HttpStateEnum.SUCCESS) {
                smart_refresh_layout.finishRefresh(true)
                // The non-null assertion means a SUCCESS state carrying a null list throws here.
                mAdapter.replaceData(it.t!!)
            } else if (it.state == HttpStateEnum.ERROR) {
                smart_refresh_layout.finishRefresh(false)
            } else {
                // Request still in progress: show the refresh animation only
                smart_refresh_layout.autoRefreshAnimationOnly()
            }
        })

        recycler_view_charter.adapter = mAdapter
        smart_refresh_layout.setOnRefreshListener {
            mViewModel.collegeCharter()
        }
        // Fires the refresh listener, so the first load runs without the user pulling.
        smart_refresh_layout.autoRefresh()
    }
}
