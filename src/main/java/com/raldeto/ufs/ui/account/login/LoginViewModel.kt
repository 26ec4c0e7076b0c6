/*
 * Handles sign-in, account validation and the upload of study time that was recorded locally.
 * Login and validation send their request states through HttpTransformer into LiveData for the
 * screen to observe. A successful login also copies the token and user profile into UserApp.
 * studyTime reads the saved study-time rows and hands each one to submitSudyTime, which picks one
 * of two endpoints by type and deletes the row only after the server reports success. Every
 * subscription is passed to the add extension together with the inherited mDisposable.
 */
package com.raldeto.ufs.ui.account.login

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.db.DataBaseUtil
import com.raldeto.ufs.db.StudyTimeTypeEnum
import com.raldeto.ufs.db.StudyTimeVo
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpCodeEnum
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.community.CommunityTypeEnum
import com.raldeto.ufs.ui.user.UserDto
import com.raldeto.ufs.widget.add
import io.reactivex.schedulers.Schedulers
import okio.ByteString

class LoginViewModel : BaseViewModel() {

    /**登录接口*/
    val mLoginLiveData = MutableLiveData<HttpState<LoginDto>>()
    /**已提交的学习时长列表*/
    val studyTimeList = ArrayList<StudyTimeVo>()
    /**
     * A getter with no backing field, so each read returns the current UserApp.key.
     */
    val key get() = UserApp.key

    fun login(account: String, password: String, clientId: String?) {
        // The credentials are stored before the request is sent, so UserApp.key holds them
        // whatever the result.
        UserApp.key = KeyVo(account, password)
        // The password is sent as Base64 of its UTF-8 bytes, for example "abc" becomes "YWJj", and
        // clientId is passed through even when null.
        var loginDisposable = HttpApp.api.login(account, ByteString.encodeUtf8(password).base64(), clientId)
            .compose(HttpTransformer(mLoginLiveData))
            .doOnSuccess {
                // Only a SUCCESS state is used to fill the app-wide session, and its payload is
                // still null-checked.
                if (it.state == HttpStateEnum.SUCCESS) {
                    it.t?.apply {
                        UserApp.token = token
                        // The profile combines fields of the nested user object with top-level
                        // fields of the login response.
                        UserApp.user = UserDto(user.userId, fUserId, user.username, user.nickName, user.face, user.mobile, user.email, userType, isLeader, isFinishBaseProgram, divisionName, regionName, subregionName)
                    }

                }

            }
            .subscribe()
        loginDisposable.add(mDisposable)
    }

    /**账号验证*/
    val validateLiveData = MutableLiveData<HttpState<UserDto>>()

    fun validate(account: String) {
        val d = HttpApp.api.validateAccount(account)
            .compose(HttpTransformer(validateLiveData))
            .subscribe()
        d.add(mDisposable)
    }

    /***提交学习时长*/

    fun studyTime() {
        // With subscribeOn and no observeOn, the callback and every submitStudyTime call run on an
        // io thread, and so do the changes to studyTimeList.
        var dis = DataBaseUtil.appDatabase.studyTimeDao().get()
          .subscribeOn(Schedulers.io())
          .subscribe {
              if (it.isNotEmpty()) {
                  for (vo in it) {
                      submitStudyTime(vo)
                  }
              }


          }
        dis.add(mDisposable)
    }

    private fun submitStudyTime(vo: StudyTimeVo) {
        // Rows with a time under 60 are neither sent nor deleted, so they stay stored, for example
        // a time of 59.
        if (vo.time < 60) return
        // studyTimeList lasts as long as this view model. A row is skipped if an earlier row had
        // the same type and time, even when its studyId differs: once (PDF, 120) has been sent, a
        // later (PDF, 120) for another study is dropped.
        if (studyTimeList.size > 0) {
            var isShare = true
            for (vo1 in studyTimeList) {
                if (vo.type == vo1.type && vo.time == vo1.time) {
                    isShare = false
                    break
                }


            }
            if (!isShare) return
            studyTimeList.add(vo)
        } else {

            studyTimeList.add(vo)
        }
        // A row whose type matches no branch is still added to studyTimeList but is never uploaded
        // or deleted.
        when (vo.type) {
            StudyTimeTypeEnum.PDF.type,
            StudyTimeTypeEnum.EXAM.type,
            StudyTimeTypeEnum.VIDEO.type, StudyTimeTypeEnum.SURVEY.type -> {
                // The row is deleted on an io thread only after the server accepts the upload.
                val d = HttpApp.api.studyTime(vo.studyId, vo.time).subscribe({
                    // Success is judged from errorCode, not through HttpTransformer. The error
                    // callback does nothing, so a failed upload leaves the row for a later
                    // studyTime call.
                    if (HttpCodeEnum.isSuccess(it.errorCode)) Schedulers.io().scheduleDirect {

                        DataBaseUtil.appDatabase.studyTimeDao().delete(vo.type, vo.studyId)
                    }
                }, {})
                d.add(mDisposable)

            }

            // Each community type posts to communityStudy with its matching CommunityTypeEnum
            // value and no LiveData, and deletes the row only on a SUCCESS state.
            StudyTimeTypeEnum.CASE.type -> {
                val d =
                    HttpApp.api.communityStudy(CommunityTypeEnum.CASE.type, vo.studyId, vo.time)
                        .compose(HttpTransformer(null))
                        .subscribe { state ->
                            if (state.state == HttpStateEnum.SUCCESS) Schedulers.io().scheduleDirect {

                                DataBaseUtil.appDatabase.studyTimeDao().delete(vo.type, vo.studyId)
                            }
                        }
                d.add(mDisposable)
            }

            StudyTimeTypeEnum.ACTIVITIES.type -> {
                val d =
                    HttpApp.api.communityStudy(
                        CommunityTypeEnum.ACTIVITIES.type,
                        vo.studyId,
                        vo.time
                    )
                        .compose(HttpTransformer(null))
                        .subscribe { state ->
                            if (state.state == HttpStateEnum.SUCCESS) Schedulers.io().scheduleDirect {

                                DataBaseUtil.appDatabase.studyTimeDao().delete(vo.type, vo.studyId)
                            }
                        }
                d.add(mDisposable)
            }

            StudyTimeTypeEnum.FORMULA.type -> {
                val d =
                    HttpApp.api.communityStudy(
                        CommunityTypeEnum.FORMULA.type,
                        vo.studyId,
                        vo.time
                    )
                        .compose(HttpTransformer(null))
                        .subscribe { state ->
                            if (state.state == HttpStateEnum.SUCCESS) Schedulers.io().scheduleDirect {

                                DataBaseUtil.appDatabase.studyTimeDao().delete(vo.type, vo.studyId)
                            }
                        }
                d.add(mDisposable)

            }
            // QA is the one type whose community value has a different name, QUESTION_ANSWER.
            StudyTimeTypeEnum.QA.type -> {
                val d =
                    HttpApp.api.communityStudy(
                        CommunityTypeEnum.QUESTION_ANSWER.type,
                        vo.studyId,
                        vo.time
                    )
                        .compose(HttpTransformer(null))
                        .subscribe { state ->
                            if (state.state == HttpStateEnum.SUCCESS) Schedulers.io().scheduleDirect {

                                DataBaseUtil.appDatabase.studyTimeDao().delete(vo.type, vo.studyId)
                            }
                        }
                d.add(mDisposable)

            }
        }

    }
}
