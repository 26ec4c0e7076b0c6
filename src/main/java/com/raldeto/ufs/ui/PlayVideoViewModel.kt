/*
 * Prepares an ExoPlayer for one Uri and keeps the playback position for that Uri in a database.
 * Player events drive the work: onTimelineChanged loads the saved progress, seeks to it and posts
 * it as text. onPlayerStateChanged runs a once-a-second save loop while playing, stops it
 * otherwise, posts the buffering state and deletes the record when playback ends. The save loop is
 * held in disposable, and other subscriptions go to mDisposable through add. onCleared disposes
 * the loop and releases the player.
 */
package com.raldeto.ufs.ui

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.db.DataBaseUtil
import com.raldeto.ufs.db.VideoProgressVo
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.widget.SimpleAnalyticsListener
import com.raldeto.ufs.widget.add
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class PlayVideoViewModel(val exoPlayer: SimpleExoPlayer, dataSourceFactory: DefaultDataSourceFactory, uri: Uri)
    : BaseViewModel() {
    /**
     * Holds only the current save loop. Because it is lateinit, every use first checks
     * isInitialized.
     */
    private lateinit var disposable: Disposable
    private val videoSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
    val loadingLiveData = MutableLiveData<Boolean>()
    val seekToLiveData = MutableLiveData<String>()

    init {
        exoPlayer.prepare(videoSource)
        exoPlayer.addAnalyticsListener(SimpleAnalyticsListener())
        exoPlayer.addAnalyticsListener(object : AnalyticsListener {
            override fun onTimelineChanged(eventTime: AnalyticsListener.EventTime, reason: Int) {
                // A restore happens only while something observes seekToLiveData. The activity
                // drops its observer after the first value, so later timeline changes do not seek
                // again.
                if (seekToLiveData.hasObservers()) {//如果有观察者
                    // The lookup is subscribed on a new thread, and its result is delivered to the
                    // main thread, where seekTo runs.
                    DataBaseUtil.appDatabase.videoProgressDao().get(uri.toString())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            //把进度设置回去
                            exoPlayer.seekTo(it.progress)
                            seekToLiveData.postValue(TimeUtils.stringForTimeMs(it.progress))
                        }.add(mDisposable)
                }
            }

            override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int) {
                // Playing means playWhenReady is true and the state is READY. Any earlier loop is
                // disposed first, so repeated READY events (for example after a seek) never leave
                // two loops writing.
                if (playWhenReady && playbackState == Player.STATE_READY) {
                    //开始播放
                    if (::disposable.isInitialized && !disposable.isDisposed) {
                        disposable.dispose()
                    }
                    // The first tick comes after one second. The position is read on the main
                    // thread and inserted on a new thread, so at 65 seconds in the row becomes
                    // (uri, 65000).
                    disposable = Flowable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                        .map { exoPlayer.currentPosition }.observeOn(Schedulers.newThread()).subscribe { position ->
                        val videoProgressDao = DataBaseUtil.appDatabase.videoProgressDao()
                        videoProgressDao.insert(VideoProgressVo(uri.toString(), position))
                    }
                } else if ((!playWhenReady || playbackState == Player.STATE_ENDED || playbackState == Player.STATE_IDLE) && ::disposable.isInitialized) {
                    //停止播放/错误/结束播放
                    disposable.dispose()
                }

                // A value is posted on every state change, so the loading view hides for READY,
                // IDLE and ENDED alike.
                if (playbackState == Player.STATE_BUFFERING) {
                    loadingLiveData.postValue(true)
                } else {
                    loadingLiveData.postValue(false)
                }

                // ENDED is not READY, so the else-if branch has already disposed the save loop.
                // The delete therefore cannot be followed by another save, and the next open
                // starts from the beginning.
                if (playbackState == Player.STATE_ENDED) {
                    Single.just(uri.toString()).observeOn(Schedulers.newThread()).subscribe { t ->
                        val videoProgressDao = DataBaseUtil.appDatabase.videoProgressDao()
                        videoProgressDao.delete(t)
                    }.add(mDisposable)
                }
            }
        })
    }

    /**
     * Disposes the save loop before releasing the player, because each tick reads
     * exoPlayer.currentPosition.
     */
    override fun onCleared() {
        super.onCleared()
        if (::disposable.isInitialized) {
            disposable.dispose()
        }
        exoPlayer.release()
    }
}
