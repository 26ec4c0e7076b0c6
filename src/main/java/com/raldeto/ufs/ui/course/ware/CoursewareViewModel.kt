/*
 * Loads the unit or courseware list for one course screen and handles offline class sign-in,
 * posting each result as an HttpState to LiveData that the view observes. The course type fixed at
 * construction picks the request chain in getUnitOrCourseware. Most chains turn the UnitDto list
 * into adapter items through map. The OFFLINE chain may swap the single offline item for class
 * info fetched by flatMapOffline. getUserSign and signin share isNeedSignin: the first sets it
 * from the server's sign state, and the second clears it after a successful sign-in. Every
 * subscription is added to mDisposable.
 */
package com.raldeto.ufs.ui.course.ware

import androidx.lifecycle.MutableLiveData

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.BaseResult
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpCodeEnum
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.ui.course.detail.CourseClassesInfoDto
import com.raldeto.ufs.ui.course.detail.CourseQRCodeDto
import com.raldeto.ufs.ui.course.detail.UnitDto
import com.raldeto.ufs.ui.course.detail.UserSignDto
import com.raldeto.ufs.widget.add

import io.reactivex.Single

/**
 * stageOrCourseOrWareId is the id passed to getStageCourseware for BASIC and OFFLINE, to
 * getSeniorUnitId for SENIOR, and to getCourseCourseware for MOGUL; courseId feeds the watch count
 * and the offline info request.
 */
class CoursewareViewModel(
        val typeEnum: CourseTypeEnum,
        val courseId: Long,
        var stageOrCourseOrWareId: Long
) : BaseViewModel() {
    val unitOrCoursewareLiveData = MutableLiveData<HttpState<List<MultiItemEntity>>>()
    val isSigninLiveData = MutableLiveData<HttpState<UserSignDto>>()
    val signinLiveData = MutableLiveData<HttpState<Any>>()
    /**
     * Private, so no observer outside this class sees the watch-count request's state.
     */
    private val courseWatchNumData = MutableLiveData<HttpState<Any>>()

    /**
     * Stays null until getUserSign or signin completes successfully.
     */
    var isNeedSignin: Boolean? = null

    fun addCourseWatchNum() {
        // Only these two course types report a view; other types send nothing.
        if (typeEnum == CourseTypeEnum.SENIOR || typeEnum == CourseTypeEnum.MOGUL) {
            HttpApp.api.getCourseWatchNum(courseId)
                    .compose(HttpTransformer(courseWatchNumData))
                    .subscribe()
                    .add(mDisposable)
        }
    }

    fun getUnitOrCourseware() {
        when (typeEnum) {
            CourseTypeEnum.BASIC -> {
                HttpApp.api.getStageCourseware(stageOrCourseOrWareId)
                        .map {
                            // On success the UnitDto list is replaced by adapter items; on failure
                            // the result passes through unchanged so the transformer still sees
                            // the error code.
                            if (HttpCodeEnum.isSuccess(it.errorCode)) {
                                BaseResult(it.errorCode, it.errorMsg, map(it))
                            } else {
                                it
                            }
                        }
                        .compose(HttpTransformer(unitOrCoursewareLiveData))
                        .subscribe()
                        .add(mDisposable)
            }
            CourseTypeEnum.OFFLINE -> {
                HttpApp.api.getStageCourseware(stageOrCourseOrWareId)
                        .map {
                            if (HttpCodeEnum.isSuccess(it.errorCode)) {
                                BaseResult(it.errorCode, it.errorMsg, map(it))
                            } else {
                                it
                            }
                        }
                        .flatMap {
                            // map yields an item of the offline type only as a one-item list, so
                            // checking the first item is enough to detect an offline unit.
                            if (HttpCodeEnum.isSuccess(it.errorCode)
                                    && it.data.isNotEmpty()
                                    && (it.data[0] as MultiItemEntity).itemType == CourseItemTypeEnum.OFFLINE.type
                            ) {
                                flatMapOffline(it)
                            } else {
                                Single.just(it)
                            }
                        }
                        .compose(HttpTransformer(null))
                        .doOnSubscribe {
                            unitOrCoursewareLiveData.postValue(HttpState.LOADING())
                        }
                        .subscribe(
                                {
                                    unitOrCoursewareLiveData.postValue(it)
                                },
                                {
                                    unitOrCoursewareLiveData.postValue(HttpState.ERROR(""))
                                })
                        .add(mDisposable)
            }
            CourseTypeEnum.SENIOR -> {
                HttpApp.api.getSeniorUnitId(stageOrCourseOrWareId)
                        .flatMap {
                            if (HttpCodeEnum.isSuccess(it.errorCode)) {
                                // The second request depends on the unit id from the first. On
                                // failure an empty list carrying the first call's code and message
                                // is emitted instead.
                                HttpApp.api.getUnitCourseware(it.data.toLong())
                            } else {
                                Single.just(BaseResult(it.errorCode, it.errorMsg, mutableListOf()))
                            }
                        }
                        .compose(HttpTransformer(unitOrCoursewareLiveData))
                        .subscribe()
                        .add(mDisposable)
            }
            CourseTypeEnum.MOGUL -> {
                HttpApp.api.getCourseCourseware(stageOrCourseOrWareId)
                        .map {
                            if (HttpCodeEnum.isSuccess(it.errorCode)) {
                                BaseResult(it.errorCode, it.errorMsg, map(it))
                            } else {
                                it
                            }
                        }
                        .compose(HttpTransformer(unitOrCoursewareLiveData))
                        .subscribe()
                        .add(mDisposable)
            }
        }
    }

    /**
     * Fetches offline class info for courseId and attaches the offline UnitDto taken from the
     * first item. If that request fails, the original result is returned, so the view still gets
     * the CourseClassesInfoDto built by map. The cast relies on the caller's item-type check.
     */
    private fun flatMapOffline(baseResult: BaseResult<out List<MultiItemEntity>>): Single<BaseResult<out List<MultiItemEntity>>> {
        return HttpApp.api.getOfflineInfo(courseId)
                .map { tempBaseResult ->
                    if (HttpCodeEnum.isSuccess(tempBaseResult.errorCode)) {
                        val dto = baseResult.data[0] as CourseClassesInfoDto
                        tempBaseResult.data.unitDto = dto.unitDto

                        BaseResult(
                                tempBaseResult.errorCode,
                                tempBaseResult.errorMsg,
                                mutableListOf(tempBaseResult.data)
                        )
                    } else {
                        baseResult
                    }
                }
    }

    /**
     * Example: units [COURSE A, EXAM B with wares w1 and w2, COURSE C] give [A, w1, w2, C], with A
     * and C holding their wares as subItems. Units whose type check returns null also take the
     * group branch.
     */
    private fun map(it: BaseResult<out List<UnitDto>>): List<MultiItemEntity> {
        val list = mutableListOf<MultiItemEntity>()
        run loop@{
            it.data.forEach {
                if (UnitTypeEnum.check(it.unitType) == UnitTypeEnum.EXAM) {
                    // Exam wares are added at the top level and flagged, and the exam unit itself
                    // is not added; a null ware list adds nothing.
                    it.unitWareVOList?.forEach { x ->
                        x.isExam = true
                        list.add(x)
                    }
                } else if (UnitTypeEnum.check(it.unitType) == UnitTypeEnum.OFFLINE) {
                    // An offline unit replaces everything collected so far and ends the scan
                    list.clear()
                    list.add(CourseClassesInfoDto(unitDto = it))
                    return@loop
                } else {
                    // The unit becomes a group row whose children are its wares, and
                    // unitWareVOList is emptied so the wares are held only in subItems.
                    val tempData = it.unitWareVOList
                    it.unitWareVOList = null
                    it.subItems = tempData
                    list.add(it)
                }
            }
        }
        return list
    }

    fun signin(codeDto: CourseQRCodeDto) {
        HttpApp.api.signinOffline(codeDto.classroomId, codeDto.classId, codeDto.programId)
                .compose(HttpTransformer(signinLiveData))
                .doOnSuccess {
                    // A failed sign-in leaves isNeedSignin as it was.
                    if (it.state == HttpStateEnum.SUCCESS) {
                        isNeedSignin = false
                    }
                }
                .subscribe()
                .add(mDisposable)
    }

    fun getUserSign(classroomId: Long) {
        HttpApp.api.getOfflineUserSign(classroomId)
                .compose(HttpTransformer(isSigninLiveData))
                .doOnSuccess {
                    if (it.state == HttpStateEnum.SUCCESS) {
                        // This is true only when data is present and not yet signed, and false
                        // when data is null; a failed request leaves the flag unchanged.
                        isNeedSignin = it.t != null && it.t?.isSign == false
                    }
                }
                .subscribe()
                .add(mDisposable)
    }
}
