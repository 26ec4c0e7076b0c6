/*
 * Shows the learning task list in a pull-to-refresh RecyclerView and opens a course or courseware
 * screen when a task is tapped. A reload is requested each time the fragment becomes visible or
 * the user pulls to refresh. The view model observer then mirrors the request state onto the
 * refresh layout and, on success, refills taskData in place. initView must run before
 * registerViewModel and initListener, because both use the adapter it creates. The click handler
 * reads taskData by position, so the list and the adapter rows must stay in step.
 */
package com.raldeto.ufs.ui.task

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.data.TaskTargetType
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.ui.course.detail.CourseDetailActivity
import com.raldeto.ufs.ui.course.ware.CoursewareDetailActivity

class LearningTaskFragment : BaseFragment() {

    private val mViewModel: LearningTaskViewModel by lazy {
        ViewModelProviders.of(this)[LearningTaskViewModel::class.java]
    }
    private lateinit var manager: LinearLayoutManager
    private lateinit var adapter: LearningTaskAdapter
    /**
     * The list is handed to the adapter in initView and afterwards only changed in place, through
     * clear and addAll in the observer.
     */
    private var taskData: MutableList<LearningTaskDto> = mutableListOf()

    companion object {
        val TAG = LearningTaskFragment::class.simpleName
        fun newInstance() = LearningTaskFragment().apply {
            arguments = Bundle().apply {
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_learning_task, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        registerViewModel()
        initListener()
    }

    @SuppressLint("InflateParams")
    private fun initView() {
        manager = LinearLayoutManager(activity)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view_task)
        recyclerView.layoutManager = manager
        adapter = LearningTaskAdapter(taskData)
        // The empty view is inflated with a null parent, which is what the InflateParams
        // suppression on this method covers.
        adapter.setEmptyView(LayoutInflater.from(requireContext()).inflate(R.layout.layout_empty, null))
        requireView().findViewById<RecyclerView>(R.id.recycler_view_task).adapter = adapter
    }

    private fun registerViewModel() {
        mViewModel.mTaskListLiveData.observe(this, Observer {
            // On SUCCESS the rows are replaced by the response body, and a null body leaves the
            // list empty. The header is finished only if a refresh is in progress, so a load that
            // never showed the header leaves it alone.
            if (it.state == HttpStateEnum.SUCCESS) {
                if (taskData.size > 0) {
                    taskData.clear()
                }
                it.t?.let { taskData.addAll(it) }
                adapter.notifyDataSetChanged()
                when (requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.state) {
                    RefreshState.Refreshing -> {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).finishRefresh()
                    }
                    else -> {
                    }
                }
            } else if (it.state == HttpStateEnum.LOADING) {
                // LOADING starts the refresh header, so a reload triggered by visibility also
                // shows the header.
                requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).autoRefresh()
            } else {
                // Any other state, such as a failed request, ends an active refresh with the
                // failure flag.
                when (requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.state) {
                    RefreshState.Refreshing -> {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).finishRefresh(false)
                    }
                    else -> {
                    }
                }
            }
        })
    }

    private fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)?.setOnRefreshListener {
            mViewModel.taskList()
        }

        // The position indexes taskData directly, which matches the adapter rows as long as the
        // list is only changed by the observer.
        adapter.setOnItemClickListener { adapter, view, position ->
            val model = taskData[position]
            // The course type comes from programType and is passed unchanged to whichever screen
            // is opened.
            val type = CourseTypeEnum.check(model.programType)
            // The MOGUL and non-MOGUL branches send each target type to the same screens with the
            // same arguments.
            if (model.programType?.let { CourseTypeEnum.check(it) } == CourseTypeEnum.MOGUL) {
                // A null targetType, or a checked type not listed in this when, opens nothing.
                when (model.targetType?.let { TaskTargetType.check(it) }) {
                    TaskTargetType.WARE,
                    TaskTargetType.CONFIRM_JOIN -> {
                        context?.let {
                            CourseDetailActivity.start(
                                it,
                                type,
                                programId = model.programId
                            )
                        }
                    }
                    TaskTargetType.ASSESSMENT,
                    TaskTargetType.TEST,
                    TaskTargetType.SURVEY -> {
                        // A missing targetId is passed as 0L.
                        CoursewareDetailActivity.startFromTask(context!!, type, model.targetId ?: 0L)
                    }
                }
            } else {
                when (model.targetType?.let { TaskTargetType.check(it) }) {
                    TaskTargetType.WARE,
                    TaskTargetType.CONFIRM_JOIN -> {
                        context?.let {
                            CourseDetailActivity.start(
                                it,
                                type,
                                programId = model.programId
                            )
                        }
                    }
                    TaskTargetType.ASSESSMENT,
                    TaskTargetType.TEST,
                    TaskTargetType.SURVEY -> {
                        CoursewareDetailActivity.startFromTask(context!!, type, model.targetId ?: 0L)
                    }
                }
            }
        }
    }

    /**
     * The list reloads every time visible is true, not only on the first showing, so coming back
     * to the fragment refreshes the tasks.
     */
    override fun visibleChanged(visible: Boolean, firstTime: Boolean) {
        super.visibleChanged(visible, firstTime)
        if (visible) {
            mViewModel.taskList()
        }
    }

}
