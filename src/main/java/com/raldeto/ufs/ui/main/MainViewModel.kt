/*
 * Runs the main screen's network requests and publishes each result through its own LiveData for
 * the UI to observe. Most methods send one API request, pass it through HttpTransformer bound to
 * the matching LiveData, and subscribe with no callbacks, so results reach the screen only through
 * that LiveData. getUserDetail instead zips two requests into one user object and posts it itself.
 * Each resulting Disposable is registered with mDisposable through the add extension.
 */
package com.raldeto.ufs.ui.main

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.BaseResult
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.ui.user.UnreadNoticeDto
import com.raldeto.ufs.ui.user.UserDetailsDto
import com.raldeto.ufs.ui.user.setting.CheckVersionDto
import com.raldeto.ufs.widget.add
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

class MainViewModel : BaseViewModel() {


    val mCheckInLiveData = MutableLiveData<HttpState<Any>>()
    val mIsFinishBaseProgramLiveData = MutableLiveData<HttpState<IsFinishBaseProgram>>()
    val systemMsgLiveData: MutableLiveData<HttpState<SystemMsgDto>> = MutableLiveData()
    /**
     * This holds the bare DTO rather than an HttpState, so a failed request shows up only as the
     * absence of a new value.
     */
    val mUserLiveData = MutableLiveData<UserDetailsDto>()
    val mAddReadNumLiveData = MutableLiveData<HttpState<Any>>()
    val mNoticeUpLiveData = MutableLiveData<HttpState<List<BannerNoticeDto>>>()
    val mNoticeDownLiveData = MutableLiveData<HttpState<List<BannerNoticeDto>>>()
    val mCheckVersionLiveData = MutableLiveData<HttpState<CheckVersionDto>>()
    var mCheckVersionData: CheckVersionDto? = null
    /**
     * 获取用户信息和未读消息数
     */
    fun getUserDetail() {
        // zip emits only once both requests succeed; if either fails, the empty error handler
        // leaves mUserLiveData unchanged.
        val disposable =
            Single.zip(HttpApp.api.getUnreadNotice(), HttpApp.api.userDetail(),
                BiFunction<BaseResult<UnreadNoticeDto>, BaseResult<UserDetailsDto>, UserDetailsDto> { t1, t2 ->
                    val userDetailsDto = t2.data
                    userDetailsDto.applyUnReadCount = t1.data.applyUnReadCount
                    // The comment count is folded into the notice badge, so 3 unread notices plus
                    // 2 unread comments gives 5.
                    userDetailsDto.noticeUnReadCount =
                        t1.data.noticeUnReadCount + t1.data.commentUnReadCount
                    userDetailsDto
                }).subscribeOn(Schedulers.newThread())
                .doOnSuccess {
                    // The safe call skips the point update when UserApp.user is null.
                    UserApp.user?.update(userPoint = it.userPoint)
                }
                .subscribe({
                    mUserLiveData.postValue(it)
                }, {

                })
        disposable.add(mDisposable)
    }

    /**
     * 今日签到
     */
    fun dailyCheckIn() {
        val disposable = HttpApp.api.dailyCheckIn()
            .compose(HttpTransformer(mCheckInLiveData))
            .subscribe()
        disposable.add(mDisposable)
    }

    /**
     * 返回是否已经学完基础版块
     */
    fun isFinishBaseProgram() {
        val result = HttpApp.api.isFinishBaseProgram()
            .compose(HttpTransformer(mIsFinishBaseProgramLiveData))
            .subscribe()
        result.add(mDisposable)
    }

    /**
     * 新增阅读数
     */
    fun addReadNum(noticeId: Long) {
        val disposable = HttpApp.api.addReadNum(noticeId.toString())
            .compose(HttpTransformer(mAddReadNumLiveData))
            .subscribe()
        disposable.add(mDisposable)
    }

    /**
     * 获取上面通告条
     */
    fun bannerNoticeUp() {
        val disposable = HttpApp.api.getUpNotice()
            .compose(HttpTransformer(mNoticeUpLiveData))
            .subscribe()
        disposable.add(mDisposable)
    }

    /**
     * 获取下面通告条
     */
    fun bannerNoticeDown() {
        val disposable = HttpApp.api.getDownNotice()
            .compose(HttpTransformer(mNoticeDownLiveData))
            .subscribe()
        disposable.add(mDisposable)
    }

    /**
     * 检查版本更新
     */
    fun checkVersion() {
        val disposable = HttpApp.api.checkVersion("ANDROID")
            .compose(HttpTransformer(mCheckVersionLiveData))
            .subscribe()
        disposable.add(mDisposable)
    }

    /**
     * 上传 clientId
     */
    fun postClientId(clientId: String?) {
        // A null clientId is sent as an empty string, and null is passed in place of a LiveData.
        val disposable = HttpApp.api.postClientId(clientId ?: "")
            .compose(HttpTransformer(null))
            .subscribe()
        disposable.add(mDisposable)
    }

    /**
     * 获取系统消息状态
     */
    fun getSystemMsg() {
        val disposable = HttpApp.api.getSystemMsg()
            .compose(HttpTransformer(systemMsgLiveData))
            .subscribe()
        disposable.add(mDisposable)
    }
}
