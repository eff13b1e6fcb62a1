/*
 * Hosts a video player screen: a caller builds an Intent with createIntent carrying the video and
 * thumbnail paths, and onCreate reads them back, finishing at once if the video path is null or
 * empty. onCreate gives PowerVideoView the screen size, the window, both paths and a VideoControls
 * callback, and only then calls prepare. The lifecycle callbacks pass pause, resume, stop and
 * release on to the same view. A preference flag makes the tutorial overlay show on the first
 * launch only.
 */
package com.galrolio.lib_power_video_playuer

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.player.gesture.R
import app.player.gesture.VideoControls
import androidx.appcompat.widget.Toolbar

class PowerVideoPlayerActivity : AppCompatActivity() {

    companion object {
        /**
         * The extra keys here must match the ones onCreate reads; with the default imageUrl, the
         * thumbnail extra is an empty string.
         */
        fun createIntent(
            context: Context?,
            url: String,
            imageUrl: String = ""
        ): Intent {
            return Intent(context, PowerVideoPlayerActivity::class.java).apply {
                putExtra("VIDEO_PATH", url)
                putExtra("THUMBNAIL_PATH", imageUrl)
            }
        }
    }

    private var videoPath: String? = ""

    private var thumbnailPath: String? = ""

    private lateinit var sharedPref: SharedPreferences

    /**
     * Each access calls findViewById again, so this getter and powerVideoView only work after
     * setContentView in onCreate.
     */
    private val toolbar: Toolbar
        get() = findViewById(R.id.toolbar)

    private val powerVideoView: PowerVideoView
        get() = findViewById(R.id.powerVideoView)

    val brightnessLevel: Float
        get() = window.attributes.screenBrightness

    /**
     * Falls back to 0 when the system setting has no value.
     */
    val systemBrightness: Int
        get() = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0)

    private fun hideSystemUi() {
        val decorView = window.decorView
        decorView.systemUiVisibility =
            (decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) xor View.SYSTEM_UI_FLAG_HIDE_NAVIGATION xor View.SYSTEM_UI_FLAG_FULLSCREEN xor View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_power_video_player)
        window.statusBarColor = Color.BLACK
        sharedPref = getSharedPreferences("power-video-player-pref", Context.MODE_PRIVATE)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        // The !! holds because setSupportActionBar on the line before has just set the action bar.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        videoPath = intent?.getStringExtra("VIDEO_PATH")
        thumbnailPath = intent?.getStringExtra("THUMBNAIL_PATH")
        if (TextUtils.isEmpty(videoPath)) {
            finish()
            return
        }
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        var screenWidth = dm.widthPixels
        val screenHeight = dm.heightPixels
        powerVideoView.setScreenWidth(screenWidth)
        powerVideoView.setScreenHeight(screenHeight)
        powerVideoView.setWindow(window)
        powerVideoView.setDataSource(videoPath)
        powerVideoView.setThumbnailUrl(thumbnailPath)
        // hide toggles fullscreen mode and then sets the orientation from the new state: if
        // isFullscreen becomes true the screen turns landscape, and otherwise it returns to
        // portrait.
        powerVideoView.callback = object : VideoControls {
            override fun show() {
                hideSystemUi()
            }

            override fun hide() {
                powerVideoView.setFullscreenMode(!powerVideoView.isFullscreen)
                requestedOrientation =
                    if (powerVideoView.isFullscreen) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

            override fun toggle() {
                hideSystemUi()
            }

            override fun close() {
                finish()
            }

        }
        powerVideoView.prepare()
        val tutorialView = powerVideoView.findViewById<ConstraintLayout>(R.id.tutorialView)
        if (sharedPref.getBoolean("should_show_tut_video_player", true)) {
            tutorialView.visibility = View.VISIBLE
            tutorialView.setOnClickListener { it.visibility = View.GONE }
        } else {
            tutorialView.visibility = View.GONE
        }
        val editor = sharedPref.edit()
        editor.putBoolean("should_show_tut_video_player", false)
        editor.apply()
    }

    override fun onDestroy() {
        powerVideoView.release()
        super.onDestroy()
    }

    override fun onPause() {
        // The view is paused before super.onPause, while resume comes after super.onResume, so
        // playback runs only between these two callbacks.
        powerVideoView.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        powerVideoView.resume()
    }

    override fun onStop() {
        powerVideoView.stop()
        super.onStop()
    }
}
