/*
 * Displays a course's units, coursewares and class entries in one expandable list, and drives the
 * sign-in flow needed to enter a classroom. Data is requested from the view model when the
 * fragment becomes visible. The list is refilled from unitOrCoursewareLiveData, and the last
 * unlocked unit still in progress is expanded. Tapping a courseware opens the detail screen with
 * every courseware flattened into one list. Entering a classroom first checks sign-in status, then
 * scans a QR code and signs in if needed, and only then starts ClassRoomActivity.
 */
package com.raldeto.ufs.ui.course.ware

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.zxing.integration.android.IntentIntegrator
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.tools.DisplayUtil
import com.raldeto.ufs.ui.PDFActivity
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.ui.course.StudyStatusEnum
import com.raldeto.ufs.ui.course.classroom.ClassRoomActivity
import com.raldeto.ufs.ui.course.detail.CourseClassesInfoDto
import com.raldeto.ufs.ui.course.detail.CourseQRCodeDto
import com.raldeto.ufs.ui.course.detail.UnitDto
import com.raldeto.ufs.widget.toast

/**
 * 课件中心
 * ClassName CoursewareFragment
 */
class CoursewareFragment : BaseFragment() {

    /**
     * Created once on first use, scoped to this fragment, through a factory that is given the
     * fragment itself.
     */
    private val mViewModel: CoursewareViewModel by lazy {
        ViewModelProviders.of(
            this,
            CoursewareViewModelFactory(this)
        )
            .get(CoursewareViewModel::class.java)
    }

    private var mRootView: View? = null

    /**
     * Falls back to an empty name when no arguments or no "StageName" entry are present.
     */
    private val mStageName by lazy {
        arguments?.getString("StageName") ?: ""
    }

    private val mAdapter by lazy {
        CoursewareAdapter().also { adapter ->
            adapter.setOnItemClickListener { _, _, position ->
                val dto = adapter.data[position]
                if (dto is CoursewareDto) {
                    // Builds the flat list for the detail screen: sub-items of each unit come
                    // first in list order, then top-level coursewares whose wareId is not already
                    // collected.
                    val list = mutableListOf<Any>()
                    adapter.data.forEach {
                        if (it is UnitDto) {
                            it.subItems?.let { subItems ->
                                list.addAll(subItems)
                            }
                        }
                        if (it is CoursewareDto) {
                            // Every collected entry is treated as a CoursewareDto here, so the
                            // list must only hold coursewares.
                            if (list.none { temp -> (temp as CoursewareDto).wareId == it.wareId }) {
                                list.add(it)
                            }
                        }
                    }
                    // Finds the tapped courseware's position in the flat list, keeping the last
                    // match. For example, with [A, B, C] and B tapped, index becomes 1. If nothing
                    // matches, the index stays 0.
                    var index = 0
                    list.forEachIndexed { i, bean ->
                        val ware = bean as CoursewareDto
                        if (dto.wareId == ware.wareId) {
                            index = i
                        }
                    }
                    // The watch count is only raised for unlocked coursewares, but the detail
                    // screen opens either way.
                    if (!dto.lock) {
                        mViewModel.addCourseWatchNum()
                    }
                    CoursewareDetailActivity.startFromCourse(
                        context!!, mViewModel.typeEnum, mViewModel.courseId,
                        mViewModel.stageOrCourseOrWareId, list, index, mStageName
                    )
                }
            }
            adapter.setOnItemChildClickListener { adapter, view, position ->
                if (view.id == R.id.btn_enter_into) {
                    val item = adapter.data[position] as CourseClassesInfoDto
                    // The three states of isNeedSignin lead to different steps. Null means the
                    // status is not yet known, so it is fetched and isSigninLiveData continues the
                    // flow. True goes straight to the QR scanner. False enters the classroom
                    // directly.
                    if (mViewModel.isNeedSignin == null) {
                        item.classRoomObj?.run {
                            mViewModel.getUserSign(this.classroomId)
                        }
                    } else if (mViewModel.isNeedSignin == true) {
                        IntentIntegrator.forSupportFragment(this).run {
                            setOrientationLocked(false)
                            setPrompt("")
                            initiateScan()
                        }
                    } else {
                        startClassRoomActivity()
                    }
                } else if (view.id == R.id.btn_remark) {
                    val item = adapter.data[position] as CourseClassesInfoDto
                    val info = item.classMembersObj
                    // Shows the course manager's name, face and comment. Any of these may be null
                    // when the class has no member info.
                    val dialog = CourseTeachRemarkDialog.newInstance(
                        info?.courseManagerName,
                        info?.courseManagerFace,
                        info?.comment
                    )
                    dialog.show(childFragmentManager, CourseTeachRemarkDialog.TAG)
                } else if (view.id == R.id.btn_review) {
                    val item = adapter.data[position] as CourseClassesInfoDto
                    PDFActivity.start(context!!, item.unitDto.pageUrl, item.unitDto.pageName, R.style.AppTheme_Blue)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // When the view already exists, it is returned as is, so the layout is not inflated again
        // and the observers below are registered only once.
        mRootView?.let { return it }

        mViewModel.unitOrCoursewareLiveData.observe(this, Observer {
            if (it.state == HttpStateEnum.SUCCESS) {
                val data = it.t!!
                //默认展开最后进行中的课程
                var defaultExpand = 0
                // Scans from the end so the last matching unit wins. For example, with five items
                // where indices 1 and 3 are unlocked PROCESSING units, defaultExpand becomes 3.
                // With no match, the first item (0) is expanded.
                for (i in data.size - 1 downTo 0) {
                    val dto = data[i]
                    if (dto is UnitDto && !dto.lock && dto.studyStatus == StudyStatusEnum.PROCESSING.state) {
                        defaultExpand = i
                        break
                    }
                }
                mAdapter.replaceData(data)
                //列表刷新后再展开
                requireView().findViewById<RecyclerView>(R.id.recycler_view)
                    .post {
                        mAdapter.expand(defaultExpand, false, true)
                    }
            }
        })

        mViewModel.isSigninLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                // A user who is already signed in enters directly. Otherwise the QR scanner opens,
                // and its result comes back through onActivityResult.
                if (it.t?.isSign == true) {
                    startClassRoomActivity()
                } else {
                    IntentIntegrator.forSupportFragment(this).run {
                        setOrientationLocked(false)
                        setPrompt("") //扫描屏幕显示的文本（在扫描框下）
                        initiateScan()//开始扫描并启动活动
                    }
                }
            }
        })

        mViewModel.signinLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                // The classroom is entered only after the user taps the dialog button.
                AlertDialog.Builder(context!!)
                    .setMessage("签到成功")
                    .setPositiveButton("进入课堂") { _, _ ->
                        startClassRoomActivity()
                    }
                    .show()
            }
        })

        return inflater.inflate(R.layout.fragment_courseware, container, false).also { mRootView = it }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recycler_view)
            .also { it.adapter = mAdapter }

        // Because the root view is reused, onViewCreated can run again on the same RecyclerView.
        // The count check keeps the spacing decoration from being added twice.
        requireView().findViewById<RecyclerView>(R.id.recycler_view)
            .takeIf { it.itemDecorationCount == 0 }
            ?.addItemDecoration(object : RecyclerView.ItemDecoration(){
                val dp8 = DisplayUtil.dip2px(context!!, 8f)

                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val position = parent.getChildAdapterPosition(view)
                    // Adds an 8dp top gap above every item except the first and items of the WARE
                    // type, so coursewares stay packed under their unit.
                    if (position != 0
                        && parent.adapter?.getItemViewType(position) != CourseItemTypeEnum.WARE.type
                    ) {
                        outRect.set(0, dp8, 0, 0)
                    }
                }
            })
    }

    private fun startClassRoomActivity() {
        // Uses the first class entry in the adapter's data, whichever row was tapped. When the
        // entry has no class object, 0 is passed as the class id.
        val classInfo = mAdapter.data.firstOrNull { it is CourseClassesInfoDto } as CourseClassesInfoDto?
        classInfo?.run {
            ClassRoomActivity.start(context!!, mViewModel.courseId, this.classObj?.classId ?: 0L,
                this.unitDto.unitId)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Loads data when a pager marks this page visible while it is resumed and not hidden.
        if (isVisibleToUser && isResumed && !isHidden) {
            mViewModel.getUnitOrCourseware()
        }
    }

    override fun visibleChanged(visible: Boolean, firstTime: Boolean) {
        super.visibleChanged(visible, firstTime)
        // Also loads on the first visibility reported by the base fragment.
        if (visible && firstTime) {
            mViewModel.getUnitOrCourseware()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returns null for results that are not from the scanner, and those are passed to super. A
        // null content means the scan produced no code, and then nothing happens.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            if (result.contents != null) {
                try {
                    // The scanned text is parsed as JSON into the sign-in request. Malformed text
                    // shows a data-error toast instead of signing in.
                    val jsonObject = Gson().fromJson<CourseQRCodeDto>(result.contents, CourseQRCodeDto::class.java)
                    mViewModel.signin(jsonObject)
                } catch (e: JsonSyntaxException) {
                    toast("数据错误")
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        /**
         * Packs the course type, ids and stage name into the arguments. Within this file only
         * "StageName" is read back.
         */
        fun newInstance(
            typeEnum: CourseTypeEnum, courseId: Long,
            stageOrCourseId: Long, stageName: String = ""
        ) =
            CoursewareFragment().also { fragment ->
                val bundle = Bundle()
                bundle.putSerializable("CourseTypeEnum", typeEnum)
                bundle.putLong("Id", stageOrCourseId)
                bundle.putLong("CourseId", courseId)
                bundle.putString("StageName", stageName)
                fragment.arguments = bundle
            }
    }
}
