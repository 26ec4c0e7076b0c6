/*
 * Drives the course detail screen. Each action sends one HttpApp.api request for courseId, passes
 * the result through HttpTransformer into its own LiveData, and adds the subscription to
 * mDisposable. courseDetailDto is the shared state: getCourseDetail fills it on success, and
 * getIntroduce and leaveOffline read it, so the detail should load before those are called.
 * courseTypeEnum decides whether stages are fetched and which category fields the intro shows.
 */
package com.raldeto.ufs.ui.course.detail

import androidx.lifecycle.MutableLiveData

import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.BaseResult
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpCodeEnum
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.KeyValueDto
import com.raldeto.ufs.ui.course.CourseDto
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.widget.add

import io.reactivex.Single

import java.util.ArrayList

/**
 * courseDetailDto can be passed in already loaded, or left null until getCourseDetail succeeds.
 */
class CourseDetailViewModel(val courseTypeEnum: CourseTypeEnum, val courseId: Long, var courseDetailDto: CourseDetailDto? = null) : BaseViewModel() {
    /**
     * 获取章节
     */
    val stagesLiveData = MutableLiveData<HttpState<List<StageDto>>>()
    /**
     * 获取详情
     */
    val detailLiveData = MutableLiveData<HttpState<CourseDetailDto>>()
    /**
     * 开始学习
     */
    val startLearningLiveData = MutableLiveData<HttpState<Any>>()
    /**
     * 收藏课程
     */
    val collectLiveData = MutableLiveData<HttpState<Any>>()
    /**
     * 取消收藏课程
     */
    val unCollectLiveData = MutableLiveData<HttpState<Any>>()
    /**
     * 参加offline课程
     */
    val joinOfflineLiveData = MutableLiveData<HttpState<Any>>()
    /**
     * 退出offline课程
     */
    val leaveOfflineLiveData = MutableLiveData<HttpState<Any>>()

    /**
     * 检测课程是否有更新
     */
    val checkUpdateLiveData = MutableLiveData<HttpState<Boolean>>()
    /**
     * 更新课程内容
     */
    val updateCourseLiveData = MutableLiveData<HttpState<Any>>()

    /**
     * Receives the result of upvote, the only writer of this field.
     */
    val upvoteData = MutableLiveData<HttpState<Any>>()

    fun getCourseStages() {
        // 在线课程或者线下课程才有课程章节
        if (courseTypeEnum == CourseTypeEnum.BASIC || courseTypeEnum == CourseTypeEnum.OFFLINE) {
            // Only BASIC and OFFLINE courses request stages. Other types post an empty SUCCESS
            // list, so observers still get a final state instead of waiting.
            HttpApp.api.getCourseStage(courseId).compose(HttpTransformer(stagesLiveData)).subscribe().add(mDisposable)
        } else {
            stagesLiveData.postValue(HttpState.SUCCESS(arrayListOf()))
        }
    }

    fun getCourseDetail() {
        // 获取课程详情
        HttpApp.api.getCourseDetail(courseId).map {
            // Copies the top-level compulsory flag onto program before the transformer runs, but
            // only for a success code. getIntroduce later reads isCompulsory from program.
            if (HttpCodeEnum.isSuccess(it.errorCode)) {
                it.data.program?.isCompulsory = it.data.compulsory
            }
            return@map it
        }.compose(HttpTransformer(detailLiveData)).doOnSuccess {
            if (it.state == HttpStateEnum.SUCCESS) {
                // Caches the detail only when the transformed state is SUCCESS, so a failed reload
                // keeps the previous cached value.
                courseDetailDto = it.t!!
            }
        }.subscribe().add(mDisposable)
    }

    /**
     * 开始学习课程
     */
    fun startLeaning() {
        HttpApp.api.startLearning(courseId).compose(HttpTransformer(startLearningLiveData)).subscribe().add(mDisposable)
    }

    /**
     * Builds rows from the cached detail. When nothing has loaded yet, course is null and the
     * name, category and intro rows fall back to empty strings.
     */
    fun getIntroduce(): ArrayList<KeyValueDto> {
        val course: CourseDto? = courseDetailDto?.program
        // 展示课程名称
        val courseName = course?.programName ?: ""
        // 展示课程类别
        val categoryName = kotlin.run {
            when (courseTypeEnum) {
                // Joins the first and second category with " | ". For example, "A" and "B" give "A
                // | B", "A" and "" give "A", and a null first with "B" gives "B".
                CourseTypeEnum.OFFLINE -> {
                    var category = ""
                    course?.firstCategoryName?.let {
                        category += it
                    }
                    course?.secondCategoryName?.let {
                        if (!it.isNullOrEmpty()) {
                            if (category.isNotEmpty()) {
                                category += " | "
                            }
                            category += course?.secondCategoryName
                        }
                    }
                    category
                }
                // MOGUL courses show only the first category, or "" when it is null.
                CourseTypeEnum.MOGUL -> {
                    course?.firstCategoryName?.let {
                        ""+ it
                    } ?: ""
                }
                else -> {
                    // Any other type uses the third and fourth category, with the same joining
                    // rule as OFFLINE.
                    var category = ""
                    course?.thirdCategoryName?.let {
                        category += it
                    }
                    course?.fourthCategoryName?.let {
                        if (!it.isNullOrEmpty()) {
                            if (category.isNotEmpty()) {
                                category += " | "
                            }
                            category += course?.fourthCategoryName
                        }
                    }
                    category
                }
            }
        }
        // 展示课程类型
        val type = if (courseTypeEnum == CourseTypeEnum.SENIOR) {
            // Only SENIOR gets a type row. isCompulsory 1 maps to 必修, and any other value, null
            // included, maps to 选修.
            if (course?.isCompulsory == 1) "必修" else "选修"
        } else null
        // 课程介绍
        val brief = course?.briefIntro ?: ""
        // 课程规则
        val rule = kotlin.run {
            "完成本课程可获得${course?.extraPoint}积分"
        }
        val list = arrayListOf<KeyValueDto>()
        list.add(KeyValueDto("课程名称", courseName))
        list.add(KeyValueDto("课程类别", categoryName))
        // The list has four rows, or five for SENIOR.
        if (type != null) {
            list.add(KeyValueDto("课程类型", type))
        }
        list.add(KeyValueDto("课程介绍", brief))
        list.add(KeyValueDto("课程规则", rule))
        return list
    }

    /**
     *  收藏课程
     */
    fun collect(isCollect: Boolean) {
        // isCollect is the current state. True sends un-collect and reports to unCollectLiveData,
        // and false sends collect and reports to collectLiveData.
        if (isCollect) HttpApp.api.courseUnCollect(courseId).compose(HttpTransformer(unCollectLiveData)).subscribe().add(mDisposable)
        else HttpApp.api.courseCollect(courseId).compose(HttpTransformer(collectLiveData)).subscribe().add(mDisposable)
    }

    /**
     *  点赞
     */
    fun upvote() {
        HttpApp.api.upvoteCourse(courseId).compose(HttpTransformer(upvoteData)).subscribe().add(mDisposable)
    }

    /**
     * 参加offline课程
     */
    fun joinOffline() {
        // Joining takes two requests. The offline info is fetched first, and its classMembersObj
        // id (0L when null) is passed to joinOffline.
        HttpApp.api.getOfflineInfo(courseId).flatMap {
            if (HttpCodeEnum.isSuccess(it.errorCode)) {
                HttpApp.api.joinOffline(it.data.classMembersObj?.id ?: 0L)
            } else Single.just(BaseResult<Any>(it.errorCode, it.errorMsg, ""))
        }.compose(HttpTransformer(joinOfflineLiveData)).subscribe().add(mDisposable)
    }

    /**
     *  退出offline课程
     */
    fun leaveOffline(reasonCode: Int) {
        // classId comes from the cached detail and falls back to 0L when the detail or its classes
        // are not loaded.
        HttpApp.api.leaveOffline(courseId, courseDetailDto?.classes?.classId ?: 0L, reasonCode)
            .compose(HttpTransformer(leaveOfflineLiveData)).subscribe().add(mDisposable)
    }

    fun checkUpdate() {
        HttpApp.api.getCourseChange(courseId).compose(HttpTransformer(checkUpdateLiveData)).subscribe().add(mDisposable)
    }

    fun updateCourse() {
        // Reloads the detail whenever the transformed Single emits. Unlike getCourseDetail, it
        // does not check the state first.
        HttpApp.api.updateCourse(courseId).compose(HttpTransformer(updateCourseLiveData)).doOnSuccess {
            getCourseDetail()
        }.subscribe().add(mDisposable)
    }
}
