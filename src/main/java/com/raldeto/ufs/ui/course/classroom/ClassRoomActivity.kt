/*
 * Shows the coursewares of one offline class unit in a pull-to-refresh list and opens the matching
 * screen when an item is tapped. The view model is built lazily from the three ids that `start`
 * puts into the intent. Each resume starts an automatic refresh, and its listener asks the view
 * model to load. The live-data observer then closes the refresh indicator and, on success,
 * replaces the adapter's data. Tapping ordinary courseware opens the detail screen with a
 * deduplicated list and the tapped position. Tapping the survey row opens the survey screen, but
 * only when it is unlocked.
 */
package com.raldeto.ufs.ui.course.classroom

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.ui.course.StudyStatusEnum
import com.raldeto.ufs.ui.course.detail.UnitDto
import com.raldeto.ufs.ui.course.ware.CoursewareAdapter
import com.raldeto.ufs.ui.course.ware.CoursewareDetailActivity
import com.raldeto.ufs.ui.course.ware.CoursewareDto
import com.raldeto.ufs.ui.course.ware.CoursewareTypeEnum
import com.raldeto.ufs.ui.course.ware.survey.CouresewareSurveyActivity

class ClassRoomActivity : BaseActivity() {

    /**
     * The factory ignores `modelClass` and builds a `ClassRoomViewModel` from intent extras, with
     * 0 for any missing id, so the keys must match exactly those written in `start`, including
     * case.
     */
    private val mViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {

            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return ClassRoomViewModel(
                    intent.getLongExtra("CourseId", 0),
                    intent.getLongExtra("classId", 0),
                    intent.getLongExtra("UnitId", 0)
                ) as T
            }
        }).get(ClassRoomViewModel::class.java)
    }

    private val mAdapter by lazy {

        CoursewareAdapter().apply {

            setOnItemClickListener { adapter, _, position ->

                val data = adapter.data[position]
                // The survey row is a `CoursewareDto` too, so the `type` check is what separates
                // it from ordinary courseware.
                if (data is CoursewareDto && data.type != CoursewareTypeEnum.SPECIAL_SURVEY.type) { // 课件

                    // 收集所有课件（去重），并定位当前点击的课件
                    val data1 = ArrayList<Any>()
                    // Each unit's sub-items are added in full without a duplicate check, while
                    // loose coursewares are added only when no entry already has the same
                    // `wareId`; the cast on each entry requires every collected element to be a
                    // `CoursewareDto`.
                    adapter.data.forEach { ware ->

                        if (ware is UnitDto && ware.subItems != null) {
                            data1.addAll(ware.subItems!!)
                        }

                        if (ware is CoursewareDto) {
                            if (!data1.any { ware1 -> ware.wareId == (ware1 as CoursewareDto).wareId }) {
                                data1.add(ware)
                            }
                        }
                    }

                    // The index stays 0 if the tapped `wareId` is not found, and the last match
                    // wins. For example, with `wareId`s [5, 7, 9] and a tap on 7, the index is 1.
                    var index = 0
                    data1.forEachIndexed { i, ware ->

                        if (data.wareId == (ware as CoursewareDto).wareId) {
                            index = i
                        }
                    }

                    CoursewareDetailActivity.startFromOfflineClassRoom(
                            this@ClassRoomActivity,
                            CourseTypeEnum.OFFLINE,
                            mViewModel.courseId,
                            mViewModel.unitId,
                            data1,
                            index
                    )
                } else if (data is CoursewareDto && data.type == CoursewareTypeEnum.SPECIAL_SURVEY.type) { // 课后评估表

                    // Taps on a locked survey do nothing.
                    if (!data.lock) {

                        // The final argument is true only when the survey's `studyStatus` equals
                        // FINISH, which the view model sets when the commit flag is 1.
                        CouresewareSurveyActivity.startFromSpecialSurvey(this@ClassRoomActivity, CourseTypeEnum.OFFLINE, data.content,mViewModel.courseId,mViewModel.classId,(data.studyStatus == StudyStatusEnum.FINISH.state))
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_room)

        mViewModel.classRoomLiveDate.observe(this, object : Observer<HttpState<List<CoursewareDto>>> {
            override fun onChanged(t: HttpState<List<CoursewareDto>>) {
                when (t.state) {
                    // The indicator is closed before the data is swapped, so a success with null
                    // data still ends the refresh and keeps the old rows.
                    HttpStateEnum.SUCCESS -> {
                        findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refresh_layout)
                            .finishRefresh()
                        t.t?.let {
                            mAdapter.replaceData(it)
                        }
                    }
                    // Passing false finishes the refresh as failed and leaves the current list
                    // untouched; other states are ignored.
                    HttpStateEnum.ERROR -> findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refresh_layout)
                        .finishRefresh(false)
                    else -> {

                    }
                }
            }
        })

        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view).apply {
            adapter = mAdapter
        }

        findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refresh_layout).apply {
            setOnRefreshListener(object : OnRefreshListener {

                override fun onRefresh(it: RefreshLayout) {
                    mViewModel.getClassRoom()
                }
            })
        }
    }

    /**
     * Refreshing on every resume reloads lock and finish states after the user returns from a
     * detail or survey screen.
     */
    override fun onResume() {
        super.onResume()
        findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
    }

    companion object {

        /**
         * Writes the three ids under the exact keys the view-model factory reads back.
         */
        fun start(context: Context, courseId: Long, classId: Long, unitId: Long) {

            context.startActivity(Intent(context, ClassRoomActivity::class.java).apply {
                putExtra("CourseId", courseId)
                putExtra("classId", classId)
                putExtra("UnitId", unitId)
            })
        }
    }
}
