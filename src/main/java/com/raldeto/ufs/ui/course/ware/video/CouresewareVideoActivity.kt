/*
 * Plays a courseware video with ExoPlayer, tracks how much has been watched, and tells the calling
 * screen when it closes. The start method packs the course type, the URI (passed through
 * Config.checkHttp), the ware id and a finish flag into the intent, and the lazy properties read
 * them back. The ViewModel factory builds the player and data source from those extras. LiveData
 * observers drive the loading spinner, a one-time "last watched" toast and completion reporting.
 * Lifecycle callbacks switch playback and the ViewModel's timing flag on and off, and finish
 * returns RESULT_OK and calls studyTime.
 */
package com.raldeto.ufs.ui.course.ware.video

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.data.Config
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.utils.NetWorkUtils
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.widget.toast

/**
 * @desc 课件视频
 */
class CouresewareVideoActivity : BaseActivity() {
    companion object {
        /**
         * 启动课件视频界面（通过startActivityForResult启动）
         *
         * requestCode 为REQUEST_CODE
         *
         * @param activity      启动的Activity
         * @param typeEnum      课程类型
         * @param wareId        课件id
         * @param uri           播放的视频地址
         * @param finish        进入后是否直接完成学习 true 是 false 否
         */
        fun start(activity: Activity, typeEnum: CourseTypeEnum, wareId: Long, uri: String, finish: Boolean = false) {
            val intent = Intent(activity, CouresewareVideoActivity::class.java)
            intent.putExtra("CourseTypeEnum", typeEnum)
            intent.putExtra("Uri", Config.checkHttp(uri))
            intent.putExtra("WareId", wareId)
            intent.putExtra("Finish", finish)
            // Because finish always sets RESULT_OK, the caller's onActivityResult for REQUEST_CODE
            // gets OK whether or not the study was completed.
            activity.startActivityForResult(intent, REQUEST_CODE)
        }

        /**
         * 请求码
         */
        const val REQUEST_CODE = 13419
    }

    // 播放的uri
    private val uri by lazy { Uri.parse(intent.getStringExtra("Uri")) }
    // 进入后是否直接完成学习
    private val mFinish by lazy { intent.getBooleanExtra("Finish", false) }
    // 课件类型
    private val mType by lazy { intent.getSerializableExtra("CourseTypeEnum") as CourseTypeEnum }
    // 播放进度条
    private val mTimeBar by lazy { findViewById<VideoTimeBar>(R.id.exo_progress) }
    // ViewModel
    private val mViewModel by lazy {
        // The factory ignores modelClass and always returns a CoursewareViedeoViewModel, so only
        // that class may be requested. ViewModelProviders keeps the instance across configuration
        // changes, so create runs only once. The fullscreen rotation therefore reuses the same
        // player and its position. A missing WareId becomes 0.
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                val player = ExoPlayerFactory.newSimpleInstance(this@CouresewareVideoActivity)
                val defaultDataSourceFactory = DefaultDataSourceFactory(this@CouresewareVideoActivity, getString(R.string.app_name))
                return CoursewareViedeoViewModel(intent.getLongExtra("WareId", 0L), player, defaultDataSourceFactory, uri) as T
            }
        }).get(CoursewareViedeoViewModel::class.java)
    }
    // 播放视图
    private val mPlayerView by lazy { findViewById<PlayerView>(R.id.player_view) }
    // 进入全屏按钮
    private val mFullScreenBtn by lazy { mPlayerView.findViewById<ImageButton>(R.id.exo_fullscreen) }

    /**
     * 加载中的进度视图
     */
    private val mLoadingView by lazy { findViewById<ProgressBar>(R.id.loading) }
    /**
     * 是否加载中
     */
    private var mLoading: Boolean = false
    /**
     * 是否弹过非WI-FI网络下播放的提示
     */
    private var mAlerted: Boolean = false
    /**
     * 课程是否完成，完成之后不会重复调用完成接口
     */
    private var mComplete: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_couresware_video)
        // 播放过程中禁止截屏
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // 观察者
        mViewModel.run {
            loadingLiveData.observe(this@CouresewareVideoActivity, Observer { isLoading ->
                if (isLoading) mLoadingView.visibility = View.VISIBLE
                else mLoadingView.visibility = View.GONE
            })
            // Completion is requested once watched progress passes 0.8. mLoading blocks duplicate
            // requests while one is in flight, and mComplete blocks them after success. For
            // example, updates at 0.81 and 0.82 during LOADING send only one request. After an
            // ERROR, mLoading is cleared, so the next update above 0.8 retries.
            progressLiveData.observe(this@CouresewareVideoActivity, Observer { progress ->
                if (!mComplete && !mLoading && progress > 0.8) mViewModel.finishStudy()
            })
            // Observers are removed after the first value, so later emissions on this instance do
            // not toast again.
            seekToLiveData.observe(this@CouresewareVideoActivity, Observer { name ->
                toast("上次看到$name")
                mViewModel.seekToLiveData.removeObservers(this@CouresewareVideoActivity)
            })
            finishStudyLiveData.observe(this@CouresewareVideoActivity, Observer {
                when (it.state) {
                    HttpStateEnum.LOADING -> {
                        mLoading = true
                    }
                    HttpStateEnum.SUCCESS -> {
                        mLoading = false
                        mComplete = true
                        // Once completion succeeds, the time bar is unlocked so the user can drag
                        // to any position.
                        mTimeBar.setCanTouch(mComplete)
                        toast("完成学习")
                    }
                    HttpStateEnum.ERROR -> {
                        mLoading = false
                    }
                }
            })
        }
        // binding
        mPlayerView.player = mViewModel.exoPlayer
        // 全屏按钮切换横竖屏
        mFullScreenBtn.setOnClickListener {
            // The button's selected state stands for landscape, so a click switches to the
            // opposite of the orientation it currently shows.
            requestedOrientation = if (it.isSelected) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
        // The selected state is set from requestedOrientation each time onCreate runs, so the
        // button's icon and click behavior match the orientation the activity was created in.
        mFullScreenBtn.isSelected = requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // 指定加载好了之后就播放
        mViewModel.exoPlayer.playWhenReady = true
        // MOGUL类型或已完成时才可以拖拽
        mTimeBar.setCanTouch(mType == CourseTypeEnum.MOGUL || mComplete)
        // 是否进入后直接完成学习
        if (mFinish) mViewModel.finishStudy()
    }

    override fun onBackPressed() {
        // Back in landscape first returns to portrait; only a back press in portrait leaves the
        // screen.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // 开始计时
        mViewModel.isTiming = true
    }

    override fun onPause() {
        super.onPause()
        // pause播放
        mViewModel.exoPlayer.playWhenReady = false
        // 停止计时
        mViewModel.isTiming = false
    }

    override fun onStart() {
        super.onStart()
        // The prompt shows at most once per activity instance, and only for MOGUL courses off
        // Wi-Fi. Playback stays paused (set below) until either button is pressed, and both
        // buttons resume playback and mark the prompt as shown. Because onStart runs after
        // onCreate, this overrides the playWhenReady set in onCreate.
        if (mType.type == CourseTypeEnum.MOGUL.type && !NetWorkUtils.isWifi(this) && !mAlerted) {
            AlertDialog.Builder(this)
                    .setMessage("当前视频过大，建议在WI-FI环境下播放")
                    .setPositiveButton("确定") { _, _ ->
                        mAlerted = true
                        mViewModel.exoPlayer.playWhenReady = true
                    }
                    .setNegativeButton("取消") { _, _ ->
                        mViewModel.exoPlayer.playWhenReady = true
                        mAlerted = true
                    }
                    .show()
            mViewModel.exoPlayer.playWhenReady = false
        } else {
            mViewModel.exoPlayer.playWhenReady = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // pause播放
        mViewModel.exoPlayer.playWhenReady = false
    }

    /**
     * studyTime is called before super.finish, so watching time is reported on every exit path
     * that goes through finish, including back presses.
     */
    override fun finish() {
        // 设置返回成功
        setResult(Activity.RESULT_OK)
        // 学习计时
        mViewModel.studyTime()
        super.finish()
    }
}
