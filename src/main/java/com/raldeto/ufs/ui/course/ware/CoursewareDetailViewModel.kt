/*
 * Loads the courseware list for a detail screen and reports study progress through HttpApp.api
 * calls, pushing each result as an HttpState into its own MutableLiveData via HttpTransformer.
 * getCoursewareList picks one endpoint by startFromEnum first, then by typeEnum. It turns nested
 * or single-object responses into one flat list, so every branch feeds the same
 * coursewareListLiveData. Each subscription is added to mDisposable from BaseViewModel.
 */
package com.raldeto.ufs.ui.course.ware

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.BaseResult
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpCodeEnum
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.H5.HtmlRecordDto
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.widget.add
import io.reactivex.Single

/**
 * id and startFromEnum are vars and are read on each call, so changing them before calling
 * getCoursewareList again changes which endpoint and record are used.
 */
class CoursewareDetailViewModel(val typeEnum: CourseTypeEnum, val courseId: Long, var id: Long, var startFromEnum: CoursewareDetailActivity.StartFromEnum) : BaseViewModel() {

    val coursewareListLiveData = MutableLiveData<HttpState<List<CoursewareDto>>>()
    val getRecordLiveData = MutableLiveData<HttpState<HtmlRecordDto>>()
    val finishStudyLiveData = MutableLiveData<HttpState<Any>>()

    fun getCoursewareList() {
        // startFromEnum is checked before typeEnum, so TASK and OFFLINE_CLASS_ROOM decide the
        // endpoint whatever the course type; if no branch matches, no request is sent and
        // coursewareListLiveData is not updated.
        if (startFromEnum == CoursewareDetailActivity.StartFromEnum.TASK) {
            HttpApp.api.getCoursewareDetail(id)
                    .map { t ->
                        if (HttpCodeEnum.isSuccess(t.errorCode)) {
                            // The endpoint returns one courseware, so it is wrapped in a
                            // one-element list to fit the list LiveData.
                            BaseResult(t.errorCode, t.errorMsg, mutableListOf<CoursewareDto>().apply {
                                add(t.data)
                            })
                        } else {
                            // On failure the error code and message are kept but the list is
                            // empty, so observers still get the error details.
                            BaseResult(t.errorCode, t.errorMsg, mutableListOf())
                        }
                    }
                    .compose(HttpTransformer(coursewareListLiveData)).subscribe().add(mDisposable)
        } else if (startFromEnum == CoursewareDetailActivity.StartFromEnum.OFFLINE_CLASS_ROOM) {
            // This endpoint already returns a list, so it goes to the LiveData without mapping.
            HttpApp.api.getUnitCourseware(id)
                    .compose(HttpTransformer(coursewareListLiveData)).subscribe().add(mDisposable)
        } else if (typeEnum == CourseTypeEnum.BASIC){
            HttpApp.api.getStageCourseware(id)
                    .map { t ->
                        if (HttpCodeEnum.isSuccess(t.errorCode)) {
                            // Flattens stages into wares in order; a unit whose unitWareVOList is
                            // null adds nothing, so two units holding 2 and 3 wares give a
                            // 5-element list.
                            BaseResult(t.errorCode, t.errorMsg, mutableListOf<CoursewareDto>().apply {
                                t.data.forEach {
                                    it.unitWareVOList?.forEach { ware->
                                        ware.isExam = UnitTypeEnum.check(it.unitType) == UnitTypeEnum.EXAM
                                        add(ware)
                                    }
                                }
                            })
                        } else {
                            BaseResult(t.errorCode, t.errorMsg, mutableListOf())
                        }
                    }
                    .compose(HttpTransformer(coursewareListLiveData)).subscribe().add(mDisposable)
        } else if (typeEnum == CourseTypeEnum.OFFLINE) {
            // OFFLINE courses use the same endpoint and flattening as BASIC.
            HttpApp.api.getStageCourseware(id)
                    .map { t ->
                        if (HttpCodeEnum.isSuccess(t.errorCode)) {
                            BaseResult(t.errorCode, t.errorMsg, mutableListOf<CoursewareDto>().apply {
                                t.data.forEach {
                                    it.unitWareVOList?.forEach { ware->
                                        ware.isExam = UnitTypeEnum.check(it.unitType) == UnitTypeEnum.EXAM
                                        add(ware)
                                    }
                                }
                            })
                        } else {
                            BaseResult(t.errorCode, t.errorMsg, mutableListOf())
                        }
                    }
                    .compose(HttpTransformer(coursewareListLiveData)).subscribe().add(mDisposable)
        } else if (typeEnum == CourseTypeEnum.SENIOR) {
            // Takes two requests: the first returns a unit id, and flatMap then loads that unit's
            // courseware.
            HttpApp.api.getSeniorUnitId(id)
                    .flatMap {
                        if (HttpCodeEnum.isSuccess(it.errorCode)) {
                            HttpApp.api.getUnitCourseware(it.data.toLong())
                        } else {
                            // A failed first call becomes an error result with an empty list, so
                            // the second request is skipped and one Single type still flows into
                            // HttpTransformer.
                            Single.just(BaseResult(it.errorCode, it.errorMsg, mutableListOf<CoursewareDto>()))
                        }
                    }.compose(HttpTransformer(coursewareListLiveData)).subscribe().add(mDisposable)
        } else if (typeEnum == CourseTypeEnum.MOGUL) {
            // MOGUL courses load courseware for the whole course and flatten it the same way as
            // stages.
            HttpApp.api.getCourseCourseware(id)
                    .map { t ->
                        if (HttpCodeEnum.isSuccess(t.errorCode)) {
                            BaseResult(t.errorCode, t.errorMsg, mutableListOf<CoursewareDto>().apply {
                                t.data.forEach {
                                    it.unitWareVOList?.forEach { ware->
                                        ware.isExam = UnitTypeEnum.check(it.unitType) == UnitTypeEnum.EXAM
                                        add(ware)
                                    }
                                }
                            })
                        } else {
                            BaseResult(t.errorCode, t.errorMsg, mutableListOf())
                        }
                    }
                    .compose(HttpTransformer(coursewareListLiveData)).subscribe().add(mDisposable)
        }
    }

    /**
     * Marks a ware studied, for wares that are done once opened (PDF).
     */
    fun finishStudy(wareId: Long) {
        HttpApp.api.finishStudy(wareId).compose(HttpTransformer(finishStudyLiveData)).subscribe().add(mDisposable)
    }

    /**
     * 获取该课件学习信息
     */
    fun getH5Record(id: Long) {
        // The parameter id shadows the property id, so this request uses the passed value, with
        // "ware" as the record type.
        HttpApp.api.getH5Record(id, "ware").compose(HttpTransformer(getRecordLiveData)).subscribe().add(mDisposable)
    }
}
