/*
 * Fetches the offline unit coursewares for `courseId` and `classId` and appends a synthetic survey
 * entry. The result is published through `classRoomLiveDate` by `HttpTransformer`, and the
 * subscription is added to `mDisposable`. `unitId` is only carried along for the activity and is
 * not sent in the request.
 */
package com.raldeto.ufs.ui.course.classroom

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.BaseResult
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpCodeEnum
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.course.StudyStatusEnum
import com.raldeto.ufs.ui.course.ware.CoursewareDto
import com.raldeto.ufs.ui.course.ware.CoursewareTypeEnum
import com.raldeto.ufs.widget.add

class ClassRoomViewModel(

    val courseId: Long,
    val classId: Long,
    val unitId: Long

) : BaseViewModel() {

    val classRoomLiveDate = MutableLiveData<HttpState<List<CoursewareDto>>>()

    fun getClassRoom() {

        HttpApp.api.getOfflineUnitCourseware(courseId, classId)
            .map {
                // On success, the survey row is built from the response flags: it is locked when
                // the lock flag is 0 and marked FINISH when the commit flag is 1, otherwise NONE.
                if (HttpCodeEnum.isSuccess(it.errorCode)) {
                    val data = mutableListOf<CoursewareDto>()
                    data.addAll(it.data.unitList)
                    // 末尾追加课后评估表
                    data.add(
                        CoursewareDto(
                            type = CoursewareTypeEnum.SPECIAL_SURVEY.type,
                            content = "课后评估表",
                            lock = it.data.courseAssessLockFlag == 0,
                            programId = courseId,
                            studyStatus = if (it.data.courseAssessCommitFlag == 1) StudyStatusEnum.FINISH.state else StudyStatusEnum.NONE.state
                        )
                    )
                    // A failure keeps the server's error code and message but carries an empty
                    // list, so the transformer receives the same result type on both paths.
                    BaseResult(errorCode = it.errorCode, errorMsg = it.errorMsg, data = data)
                } else BaseResult<MutableList<CoursewareDto>>(
                    errorCode = it.errorCode,
                    errorMsg = it.errorMsg,
                    data = arrayListOf()
                )
            }
            .compose(
                HttpTransformer(
                    liveData = classRoomLiveDate
                )
            )
            .subscribe()
            .add(mDisposable)
    }
}
