/*
 * Plays a video from the Uri carried by the launching Intent, with the player held by
 * PlayVideoViewModel. start builds that Intent, and onCreate binds the model's player to the view,
 * observes the buffering and resume-position LiveData, and wires the fullscreen button to flip the
 * orientation. onConfigurationChanged keeps the button's selected state in step with the requested
 * orientation, which the click handler and onBackPressed read. The other lifecycle callbacks
 * pause, resume and stop playback.
 */
package com.raldeto.ufs.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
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
import com.raldeto.ufs.widget.toast

class PlayVideoActivity : BaseActivity() {
    /**
     * The cast fails when the Intent has no "Uri" extra, so the activity must be launched through
     * start.
     */
    internal val uri by lazy { intent.getParcelableExtra<Uri>("Uri") as Uri }
    private val mViewModel by lazy {
        // The factory runs only when no PlayVideoViewModel exists yet in this activity's store, so
        // the player and media source are built once.
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                //创建播放实例
                val exoPlayer = ExoPlayerFactory.newSimpleInstance(this@PlayVideoActivity)
                val dataSourceFactory = DefaultDataSourceFactory(this@PlayVideoActivity,
                        getString(R.string.app_name))
                // modelClass is ignored and a PlayVideoViewModel is always returned, which is why
                // the cast is unchecked.
                @Suppress("UNCHECKED_CAST") return PlayVideoViewModel(exoPlayer, dataSourceFactory, uri) as T
            }
        }).get(PlayVideoViewModel::class.java)
    }
    private val mPlayerView by lazy { (findViewById<PlayerView>(R.id.player_view)) }
    /**
     * The button sits inside the player view's controller layout, so it can only be resolved after
     * setContentView.
     */
    private val mFullScreenBtn by lazy { mPlayerView.findViewById<ImageButton>(R.id.exo_fullscreen) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_video)
        // First access to mViewModel happens here, and the model's init prepares the media source.
        mPlayerView.player = mViewModel.exoPlayer

        mViewModel.loadingLiveData.observe(this, Observer {
            findViewById<ProgressBar>(R.id.loading_view).visibility = if (it) View.VISIBLE else View.GONE
        })
        // The view model restores saved progress only while this LiveData has observers, and the
        // observer removes itself after the first value. The result is one toast and one restore
        // per activity.
        mViewModel.seekToLiveData.observe(this, Observer {
            toast("上次看到$it")
            mViewModel.seekToLiveData.removeObservers(this)
        })

        // isSelected mirrors landscape. In portrait, a click requests landscape,
        // onConfigurationChanged then selects the button, and the next click returns to portrait.
        mFullScreenBtn.setOnClickListener {
            requestedOrientation = if (it.isSelected) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
        mViewModel.exoPlayer.playWhenReady = true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mFullScreenBtn.isSelected = requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun onBackPressed() {
        // In landscape, back first returns to portrait, and only a second press leaves the
        // activity.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        mViewModel.exoPlayer.playWhenReady = false
    }

    override fun onResume() {
        super.onResume()
        mViewModel.exoPlayer.playWhenReady = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only stops playback here; the player is released in the view model's onCleared.
        mViewModel.exoPlayer.stop()
    }

    companion object {
        fun start(context: Context, videoUrl: String) {
            val intent = Intent(context, PlayVideoActivity::class.java)
            // The URL goes through Config.checkHttp before parsing, and the Uri travels as the
            // "Uri" extra that uri reads.
            intent.putExtra("Uri", Uri.parse(Config.checkHttp(videoUrl)))
            context.startActivity(intent)
        }
    }
}
