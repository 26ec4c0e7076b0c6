/*
 * A view model that prepares an ExoPlayer for one video, saves the play position to the local
 * database every second while it plays, and seeks back to the saved position when the timeline
 * changes and seekToLiveData has an observer. It also counts study seconds on a single-thread
 * scheduler, starting from the stored count for this ware and writing the running total back on
 * each tick. studyTime sends that count to the server once it reaches 60 and stops the counter,
 * while finishStudy reports completion. Progress, buffering and request results reach the UI
 * through LiveData.
 */
package com.raldeto.ufs.ui.course.ware.video

import android.net.Uri

import androidx.lifecycle.MutableLiveData

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.db.DataBaseUtil
import com.raldeto.ufs.db.StudyTimeTypeEnum
import com.raldeto.ufs.db.StudyTimeVo
import com.raldeto.ufs.db.VideoProgressVo
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.widget.add

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * The player passed in is prepared in init and released in onCleared, so it must not be reused
 * after this view model is cleared.
 */
class CoursewareViedeoViewModel(val wareId: Long, val exoPlayer: SimpleExoPlayer, dataSourceFactory: DefaultDataSourceFactory, uri: Uri) : BaseViewModel() {

    /**
     * Per-second progress ticker, replaced each time playback starts; lateinit, so every use first
     * checks isInitialized.
     */
    private lateinit var disposable: Disposable
    private val videoSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
    val progressLiveData = MutableLiveData<Double>()
    val loadingLiveData = MutableLiveData<Boolean>()
    val finishStudyLiveData = MutableLiveData<HttpState<Any>>()
    private val studyTimeLiveData = MutableLiveData<HttpState<Any>>()
    val seekToLiveData = MutableLiveData<String>()
    /**
     * Study seconds: the stored count for this ware plus the seconds counted since this view model
     * was created.
     */
    private var mTime = 0
    private var studyTimeVo: StudyTimeVo? = null
    /**
     * While false, ticks are filtered out, so no seconds are added and nothing is written.
     */
    var isTiming = true
    private var timeDisposable: Disposable? = null

    init {
        exoPlayer.prepare(videoSource)
        //添加监听
        exoPlayer.addAnalyticsListener(object : AnalyticsListener {
            override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int) {
                when {
                    playWhenReady && playbackState == Player.STATE_READY -> {  //播放中
                        // The old ticker is stopped first; otherwise a repeated ready state would
                        // leave two tickers writing the progress twice a second.
                        if (::disposable.isInitialized && !disposable.isDisposed) {
                            disposable.dispose()
                        }
                        // Position and duration are read on the main thread, then the insert and
                        // the post run on a new thread.
                        disposable = Flowable.interval(1, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .map { Pair(exoPlayer.currentPosition, exoPlayer.contentDuration) }
                                .observeOn(Schedulers.newThread())
                                .subscribe { (position, duration) ->
                                    //记录播放进度
                                    DataBaseUtil.appDatabase.videoProgressDao().insert(VideoProgressVo(uri.toString(), position))
                                    // Fraction played, for example a position of 30000 ms in a
                                    // 120000 ms video gives 0.25.
                                    progressLiveData.postValue(position.toDouble() / duration)
                                }
                    }
                    (!playWhenReady || playbackState == Player.STATE_ENDED || playbackState == Player.STATE_IDLE) -> {  //暂停或结束
                        if (::disposable.isInitialized) {
                            disposable.dispose()
                        }
                    }
                }
                // Every state change posts the flag, which is true only while buffering.
                if (playbackState == Player.STATE_BUFFERING) {  //加载中
                    loadingLiveData.postValue(true)
                } else {
                    loadingLiveData.postValue(false)
                }

                // Once the video ends, its saved position is deleted, so no old position is
                // restored next time.
                if (playbackState == Player.STATE_ENDED) {  //播放完成
                    Single.just(uri.toString())
                            .observeOn(Schedulers.newThread())
                            .subscribe { it ->
                                DataBaseUtil.appDatabase.videoProgressDao().delete(it)
                            }.add(mDisposable)
                }
            }

            override fun onTimelineChanged(eventTime: AnalyticsListener.EventTime, reason: Int) {
                //恢复上次的播放进度
                if (seekToLiveData.hasObservers()) {
                    DataBaseUtil.appDatabase.videoProgressDao().get(uri.toString())
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                exoPlayer.seekTo(it.progress)
                                // The UI gets the restored position as a formatted time string.
                                seekToLiveData.postValue(TimeUtils.stringForTimeMs(it.progress))
                            }.add(mDisposable)
                }
            }
        })

        DataBaseUtil.appDatabase.studyTimeDao().get(StudyTimeTypeEnum.VIDEO.type, wareId)
                .subscribeOn(Schedulers.single())
                .subscribe {
                    studyTimeVo = it
                    // Adds rather than assigns, keeping any seconds already counted; ticks run on
                    // the same single thread and are queued after this load.
                    mTime += studyTimeVo?.time ?: 0
                }.add(mDisposable)
        // onBackpressureLatest drops ticks if the single thread falls behind, so a slow insert
        // skips seconds rather than queuing them.
        timeDisposable = Flowable.interval(1, TimeUnit.SECONDS)
            .onBackpressureLatest()
            .filter { isTiming }
            .observeOn(Schedulers.single())
            .subscribe {
                mTime++
                DataBaseUtil.appDatabase.studyTimeDao().insert(StudyTimeVo(StudyTimeTypeEnum.VIDEO.type, wareId, mTime))
            }
        // Also held in timeDisposable so that studyTime can stop the counter alone.
        timeDisposable?.let { mDisposable.add(it) }
    }

    /**
     * 完成学习接口
     */
    fun finishStudy() {
        HttpApp.api.finishStudy(wareId)
                .compose(HttpTransformer(finishStudyLiveData))
                .subscribe()
                .add(mDisposable)
    }

    /**
     * 学习时长满60秒才上报，上报后停止计时并清除本地记录
     */
    fun studyTime() {
        // For example, at 45 seconds nothing is sent and the counter keeps running.
        if (mTime < 60) return
        // Not disposed with the view model: the answer comes after the screen has closed.
        HttpApp.api.studyTime(wareId, mTime)
                .compose(HttpTransformer<Any>(studyTimeLiveData))
                .subscribe { it ->
                    // The local record is deleted off the main thread, once the server took the
                    // report; otherwise it stays for the next visit or login.
                    if (it.state == HttpStateEnum.SUCCESS) Schedulers.io()
                        .scheduleDirect {
                            DataBaseUtil.appDatabase.studyTimeDao().delete(StudyTimeTypeEnum.VIDEO.type, wareId)
                        }
                }
        // The counter stops as soon as the request is made, before any reply. After a failure, the
        // last count written stays in the database.
        timeDisposable?.dispose()
    }

    override fun onCleared() {
        super.onCleared()
        //退出时，必须释放资源
        if (::disposable.isInitialized) {
            disposable.dispose()
        }
        // Releases the player that was passed in, so any later call on it is invalid.
        exoPlayer.release()
    }

}
