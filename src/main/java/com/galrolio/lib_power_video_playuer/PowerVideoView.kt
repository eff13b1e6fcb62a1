/*
 * A FrameLayout that plays a single string data source through MediaPlayer onto a SurfaceView from
 * its own inflated layout, and drives an overlay of play/pause, seek, volume, lock and close
 * controls. The host sets the data source, screen size and window, then calls prepare(). When
 * preparation completes, onPrepared sizes the surface, fills in the duration and starts playback.
 * A Handler, created on first use, carries the progress ticks and the delayed hide runnables. Seek
 * bar events, button clicks and touch gestures all go through startPlayback/pausePlayback and
 * showControls/hideControls, which keep the play icon, progress ticking and the controls' fade
 * state in step.
 */
package com.galrolio.lib_power_video_playuer

import android.content.Context
import android.content.res.Configuration
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import app.common.ui.text.format.TimeFormatter
import app.player.gesture.R
import app.player.gesture.VideoControls

import util.log.Logger

import kotlin.math.abs

/**
 * Acts as its own MediaPlayer, surface and seek bar listener, so every player event lands in the
 * overrides below. The child layout is only added in onFinishInflate, so any method that looks up
 * views needs that to have run first.
 */
class PowerVideoView(context: Context, attributeSet: AttributeSet?): FrameLayout(context, attributeSet, 0),
    MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
    SeekBar.OnSeekBarChangeListener, MediaPlayer.OnBufferingUpdateListener{

    private var thumbnailUrl: String? = ""
    /**
     * While true, the touch controller ignores events. It is flipped only by toggleLock.
     */
    var locked = false
    lateinit var surfaceHolder: SurfaceHolder

    private var window: Window? = null

    /**
     * Created along with the view and shared by every playback method. prepare() must run on it
     * before playback can start.
     */
    var mediaPlayer: MediaPlayer? = MediaPlayer()

    var audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Music-stream volume read once at construction. currentVolume reads and writes this same
     * field, and both the volume slider and the volume gesture start from it.
     */
    var originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

    /**
     * Supplied by the host through the setters. updateVideoSize uses the width in normal mode and
     * the height in fullscreen.
     */
    private var screenWidth = 0
    private var screenHeight = 0

    private var dataSource: String? = null
    /**
     * Set by onPrepared and cleared by release and onError. startPlayback and resume only start
     * the player while it is true.
     */
    private var prepared = false
    private var fullscreenMode = false
    /**
     * True while the user drags the seek bar, so each progress change seeks the player and the
     * progress updater leaves the bar alone.
     */
    private var tracking = false

    var callback: VideoControls? = null
        set(value) {
            field = value
        }

    private val progressRunnable = app.player.gesture.ProgressUpdater(this)
    /**
     * Behavior 1 hides the controls. It is posted 2000 ms after the last interaction by
     * scheduleAutoHide and showControls.
     */
    private val hideControlsRunnable = DelayedRunnable(1, this)
    /**
     * Behavior 0 fades out the value overlay that brightness and volume gestures show.
     */
    private val hideAdjustRunnable = DelayedRunnable(0, this)
    private val touchListener = app.player.gesture.PlayerGestureController(this, context, false)

    /**
     * Starts the player only once it is prepared. Even if it is not, this still posts the progress
     * runnable and shows the pause icon.
     */
    fun startPlayback() {
        // Start playing if there is a video
        try {
            if (mediaPlayer != null) {
                // Returning here also skips the progress post and the icon change, which an
                // earlier start already set up.
                if (mediaPlayer!!.isPlaying) {
                    return
                }
                if (prepared) {
                    mediaPlayer!!.start()
                }
            }
        } catch (e: Throwable) {
            // Ignore any failures
        }

        // Update the progress bar
        if (handler == null) {
            // Handler() binds to the calling thread's Looper, so the first call that creates it
            // has to come from the UI thread.
            handler = Handler()
        }

        handler?.post(progressRunnable)

        // Update the buttons
        val btnPlayPause = findViewById<ImageButton>(R.id.btnPlayPause)
        btnPlayPause?.setImageResource(R.drawable.ic_pause_circle_outline_24px)
    }

    fun pausePlayback() {
        // Pause the video
        try {
            if (mediaPlayer != null) {
                // If the player is not playing, this returns from the whole method. The progress
                // callback then stays posted and the icon is left unchanged.
                if (!isPlaying()) {
                    return
                }
                mediaPlayer!!.pause()
            }
        } catch (e: Throwable) {
            // Ignore any failures
        }
        // Stop updating the progress bar
        handler?.removeCallbacks(progressRunnable)

        // Update the buttons
        val btnPlayPause = findViewById<ImageButton>(R.id.btnPlayPause)
        btnPlayPause?.setImageResource(R.drawable.ic_play_circle_outline_24px)
    }

    /**
     * Any exception from isPlaying, such as a player in an invalid state, is read as not playing.
     */
    fun isPlaying(): Boolean {
        try {
            val mp = mediaPlayer ?: return false
            return mp.isPlaying
        } catch (e: Throwable) {
            // Ignore any failures
        }
        return false
    }

    private var handler: Handler? = null

    /**
     * Clears prepared first so resume() cannot restart, resets and releases the player, then
     * removes all three handler callbacks before dropping the handler. A later startPlayback or
     * scheduleAutoHide creates a fresh Handler.
     */
    fun release() {
        prepared = false
        try {
            if (mediaPlayer != null) {
                mediaPlayer!!.reset()
                mediaPlayer!!.release()
            }
        } catch (t: Throwable) {
            // Ignore any errors
        }
        handler?.removeCallbacks(progressRunnable)
        handler?.removeCallbacks(hideControlsRunnable)
        handler?.removeCallbacks(hideAdjustRunnable)
        handler = null
    }

    fun scheduleAutoHide() {
        if (handler == null) {
            handler = Handler()
        }
        // Removing first makes repeated calls restart the two-second countdown instead of queuing
        // several hides.
        handler?.removeCallbacks(hideControlsRunnable)
        handler?.postDelayed(hideControlsRunnable, 2000)
    }

    val uiHandler: Handler?
        get() = handler

    val gestureEndRunnable: Runnable
        get() = hideAdjustRunnable

    /**
     * Posted 300 ms after a gesture ends. It shows the muted icon when the stored volume is 0 and
     * the loud icon otherwise, then fades the volume slider out.
     */
    val volumeRunnable = Runnable {
        findViewById<ImageButton>(R.id.btnToggleVolume)?.setImageResource(
            if (currentVolume == 0) R.drawable.ic_volume_off_24px else R.drawable.ic_volume_up_24px)
        hideSlider(findViewById(R.id.sliderVolume))
    }

    /**
     * Setting this only updates the stored field; nothing here writes the value to the
     * AudioManager.
     */
    var currentVolume: Int
        get() = originalVolume
        set(value) {
            originalVolume = value
        }

    val isReady: Boolean
        get() = prepared

    val isFullscreen: Boolean
        get() = fullscreenMode

    fun setFullscreenMode(fullscreen: Boolean) {
        fullscreenMode = fullscreen
    }

    fun setScreenWidth(width: Int) {
        screenWidth = width
    }

    fun setScreenHeight(height: Int) {
        screenHeight = height
    }

    fun getScreenWidth(): Int = screenWidth

    fun getScreenHeight(): Int = screenHeight

    fun setWindow(window: Window?) {
        this.window = window
    }

    fun getPlayerWindow(): Window? = window

    fun setDataSource(path: String?) {
        dataSource = path
    }

    fun setThumbnailUrl(url: String?) {
        thumbnailUrl = url
    }

    /**
     * Registers this view for all player callbacks before setting the source, so no early event is
     * missed. It returns without doing anything if the player is null.
     */
    fun prepare() {
        val mp = mediaPlayer ?: return
        try {
            mp.setOnPreparedListener(this)
            mp.setOnCompletionListener(this)
            mp.setOnErrorListener(this)
            mp.setOnVideoSizeChangedListener(this)
            mp.setOnBufferingUpdateListener(this)
            mp.setDataSource(dataSource)
            // prepareAsync returns at once; onPrepared finishes setup later and starts playback.
            mp.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure, for example a null source or a player that is no longer idle, hides the
            // loading spinner so it does not keep spinning.
            findViewById<ProgressBar>(R.id.loadingProgress).visibility = View.GONE
        }
    }

    fun play() = startPlayback()

    fun pause() = pausePlayback()

    /**
     * Does nothing until onPrepared has run, unlike play(), which goes straight to startPlayback.
     */
    fun resume() {
        if (prepared) {
            startPlayback()
        }
    }

    /**
     * Pauses and cancels the pending hide and volume runnables, so no overlay animation fires
     * after stopping.
     */
    fun stop() {
        pausePlayback()
        handler?.removeCallbacks(hideControlsRunnable)
        handler?.removeCallbacks(hideAdjustRunnable)
        handler?.removeCallbacks(volumeRunnable)
    }

    fun hideController() = hideControls()

    fun showController() = showControls()

    fun showSlider(view: VerticalSlider?, typeImg: Int, value: Int) = showAdjustValue(view, typeImg, value)

    /**
     * Cancels auto-hide so the controls stay up for the whole seek, then pauses.
     */
    fun onSeekStart() {
        handler?.removeCallbacks(hideControlsRunnable)
        pausePlayback()
    }

    /**
     * Updates the volume icon 300 ms later and restarts the two-second auto-hide.
     */
    fun onGestureFinished() {
        handler?.postDelayed(volumeRunnable, 300)
        scheduleAutoHide()
    }

    /**
     * Fits the surface to the chosen screen dimension and keeps the aspect ratio. For example, a
     * 1920x1080 video gives a proportion of 1.777; with screenWidth 1080 the surface becomes
     * 1080x607. A zero video height makes the proportion infinite (NaN for 0x0), and the computed
     * height becomes 0.
     */
    private fun updateVideoSize(intrinsicWidth: Int, intrinsicHeight: Int) {
        val videoProportion: Float = intrinsicWidth.toFloat() / intrinsicHeight.toFloat()

        Logger.debug("videoProportion: $videoProportion")

        val surfaceView = findViewById<SurfaceView>(R.id.surfaceView) //get the surface from the xml file
        val lp: ViewGroup.LayoutParams = surfaceView.layoutParams
        // In fullscreen the stored screen height is used as the surface width.
        if(fullscreenMode) {
            lp.width = screenHeight
            lp.height = (screenHeight / videoProportion).toInt() //get the video height
            surfaceView.layoutParams = lp
        }else {
            lp.width = screenWidth
            lp.height = (screenWidth / videoProportion).toInt() //get the video height
            surfaceView.layoutParams = lp
        }
    }

    /**
     * Fades in both the given slider and the shared value container from alpha 0 over 300 ms, then
     * sets the icon and the numeric value they show.
     */
    private fun showAdjustValue(view: VerticalSlider?, typeImg: Int, value: Int) {
        view?.visibility = View.VISIBLE
        view?.alpha = 0f
        view?.animate()
                ?.alpha(1f)
                ?.setDuration(300L)
                ?.start()

        findViewById<ConstraintLayout>(R.id.adjustValueContainer).apply {
            visibility = View.VISIBLE
            alpha = 0f
            animate()
                    .alpha(1f)
                    .setDuration(300L)
                    .start()
        }
        findViewById<ImageView>(R.id.ivAdjustType).apply {
            setImageResource(typeImg)
        }
        findViewById<TextView>(R.id.tvAdjustValue).apply {
            text = value.toString()
        }
    }

    /**
     * Sets the slider to INVISIBLE only when the fade ends, so it keeps its layout space and can
     * be faded back in.
     */
    fun hideSlider(view: VerticalSlider) {
        view.animate()
                .alpha(0f)
                .setDuration(300L)
                .withEndAction { view.visibility = View.INVISIBLE }
                .start()
    }

    /**
     * Fades to alpha 0 without changing visibility, so these views still receive clicks. The
     * play/pause handler checks alpha for that reason.
     */
    fun hideControls() {
        callback?.show()
        val controlsView = findViewById<View>(R.id.bottomController)
        controlsView.animate()
                .alpha(0f)
                .setDuration(300L)
                .start()

        findViewById<Toolbar>(R.id.toolbar).animate()
                .alpha(0f)
                .setDuration(300)
                .start()

        findViewById<ImageButton>(R.id.btnToggleVolume).animate()
                .alpha(0f)
                .setDuration(300)
                .start()

        // Both sliders use hideSlider, so unlike the bar and toolbar they end up INVISIBLE.
        findViewById<VerticalSlider>(R.id.sliderVolume).also {
            hideSlider(it)
        }
        findViewById<VerticalSlider>(R.id.sliderBrightness).also {
            hideSlider(it)
        }
    }

    /**
     * Fades the bar, toolbar and volume button back to full alpha.
     */
    fun showControls() {
        callback?.toggle()

        findViewById<View>(R.id.bottomController).animate()
                .alpha(1.0f)
                .setDuration(300)
                .start()

        findViewById<Toolbar>(R.id.toolbar).animate()
                .alpha(1f)
                .setDuration(300)
                .start()

        findViewById<ImageButton>(R.id.btnToggleVolume).animate()
                .alpha(1f)
                .setDuration(300)
                .start()

        // Restarts the two-second hide timer. If no handler has been created yet, no timer is set.
        handler?.removeCallbacks(hideControlsRunnable)
        handler?.postDelayed(hideControlsRunnable, 2000)
    }

    /**
     * Playback has ended, so the icon goes back to play and the progress ticks stop. A later
     * startPlayback posts them again.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        // Reset the button back to the play image
        val button = findViewById<ImageButton>(R.id.btnPlayPause)
        button?.setImageResource(R.drawable.ic_play_circle_outline_24px)

        // Stop the updater
        handler?.removeCallbacks(progressRunnable)
    }

    /**
     * Recomputes the surface size from the current video dimensions after a configuration change.
     * A player in a state that rejects the size query only logs the exception.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        try {
            val mp = mediaPlayer
            if (mp != null) {
                val width = mp.videoWidth
                val height = mp.videoHeight
                updateVideoSize(width, height)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returning false makes MediaPlayer go on to call onCompletion, which resets the play icon and
     * stops the progress ticks.
     */
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        prepared = false

        return false
    }

    // SeekBar.OnSeekBarChangeListener
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Update the text view if tracking, and make sure the seek is within range
        if (tracking) {
            // Only user drags are followed. Progress is formatted and sought as milliseconds.
            findViewById<TextView>(R.id.tvCurrentPos).text = TimeFormatter.formatMillis(progress.toLong())
            mediaPlayer?.seekTo(progress)
        }
    }

    /**
     * Raising tracking first keeps the updater from moving the thumb. Cancelling auto-hide keeps
     * the controls up during the drag.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Start tracking
        tracking = true

        // Stop updating the progress bar
        handler?.removeCallbacks(progressRunnable)
        handler?.removeCallbacks(hideControlsRunnable)
        pausePlayback()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Stop tracking
        tracking = false

        // Seek to the desired position
        try {
            if (mediaPlayer != null) {
                // Final seek to where the thumb was released. A null seek bar seeks to 0.
                mediaPlayer!!.seekTo(seekBar?.progress ?: 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Update the progress bar
        scheduleAutoHide()
        startPlayback()
    }

    /**
     * Called once prepareAsync completes. It sizes the surface, resets the time labels, hides the
     * spinner, enables the play button and starts playback.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        prepared = true

        if (mediaPlayer != null)
            updateVideoSize(mediaPlayer!!.videoWidth, mediaPlayer!!.videoHeight)

        findViewById<TextView>(R.id.tvCurrentPos).text = TimeFormatter.formatMillis(0L)

        // Duration is cut to whole seconds before display, e.g. 125432 ms becomes 125 and then
        // 125000 ms. A null player gives 0.
        val duration  = (mp?.duration ?: 0) / 1000
        findViewById<TextView>(R.id.tvDuration).text = TimeFormatter.formatMillis(duration.toLong() * 1000)

        findViewById<ProgressBar>(R.id.loadingProgress).visibility = View.GONE
        findViewById<ImageButton>(R.id.btnPlayPause).apply {
            alpha = 1f
            isEnabled = true
        }

        startPlayback()
    }

    override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {
        Logger.debug("onVideoSizeChanged: $width - $height")
    }

    override fun onBufferingUpdate(mp: MediaPlayer?, percent: Int) {
    }

    /*****************************
     *                            *
     * SurfaceHolder.Callback     *
     *                            *
     *****************************/
    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        Logger.debug("surfaceChanged $width-$height")
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {

    }

    /**
     * Uses the holder stored in onFinishInflate, which is this same SurfaceView's holder. The
     * player has nothing to draw on before this callback.
     */
    override fun surfaceCreated(holder: SurfaceHolder?) {
        // Attach the player to the newly created surface
        mediaPlayer?.setDisplay(surfaceHolder)
    }

    /**
     * Builds the view tree, so every findViewById elsewhere depends on this having run. It also
     * starts the first auto-hide timer.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        
        // Inflating with attachToRoot false and then calling addView adds the layout root as a
        // single child of this view.
        LayoutInflater.from(context).inflate(R.layout.power_video_player_view, this, false).also {
            addView(it)
        }
        
        findViewById<SurfaceView>(R.id.surfaceView).also {
            surfaceHolder = it.holder
            surfaceHolder.addCallback(this)
        }

        // The integer passed to each ControlClickListener selects its action: 0 close, 1
        // play/pause, 2 volume slider, 3 and 4 lock toggle, 5 rotation, 6 toolbar navigation.
        findViewById<Button>(R.id.btnClose).setOnClickListener(ControlClickListener(0))

        findViewById<SeekBar>(R.id.seekBar)?.setOnSeekBarChangeListener(this)
        findViewById<ImageButton>(R.id.btnPlayPause)?.setOnClickListener(ControlClickListener(1))
        findViewById<ImageButton>(R.id.btnToggleVolume)?.setOnClickListener(ControlClickListener(2))

        findViewById<FrameLayout>(R.id.swipeGestureLayout)?.apply {
            // Being clickable lets the layout's own touch handling claim ACTION_DOWN when the
            // listener returns false, so MOVE and UP events keep arriving.
            isClickable = true
            setOnTouchListener(touchListener)
        }

        findViewById<ImageButton>(R.id.btnLock)?.setOnClickListener(ControlClickListener(3))
        findViewById<ImageButton>(R.id.btnUnLock)?.setOnClickListener(ControlClickListener(4))
        findViewById<ImageButton>(R.id.btnScreenRotation)?.setOnClickListener(ControlClickListener(5))

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(ControlClickListener(6))
        
        scheduleAutoHide()
    }

    /**
     * Repeats itself every 50 ms on the view's handler until its callbacks are removed. It only
     * moves the labels and thumb while the player is playing and the user is not dragging.
     */
    private class ProgressUpdater(private var view: PowerVideoView?) : Runnable {
        override fun run() {
            view?.run {
                try {
                    if (!tracking && mediaPlayer != null && isPlaying()) {
                        // Position is cut to whole seconds, e.g. 61750 ms becomes 61. The seek bar
                        // progress is set to that seconds value.
                        val position = mediaPlayer!!.currentPosition / 1000
                        findViewById<TextView>(R.id.tvCurrentPos).text = TimeFormatter.formatMillis(position.toLong() * 1000)
                        // Update the current playback position
                        findViewById<SeekBar>(R.id.seekBar).progress = position
                    }

                    // Make sure this always ticks
                    handler?.postDelayed(this@ProgressUpdater, 50)
                } catch (e: Throwable) {
                    // Ignore any failures
                }
            }
        }
    }

    /**
     * Both hide tasks share this class. Any behavior other than 0 or 1 does nothing.
     */
    private class DelayedRunnable(private val behavior: Int, private var view: PowerVideoView?): Runnable {
        override fun run() {
            when(behavior) {
                0 -> { view?.findViewById<ConstraintLayout>(R.id.adjustValueContainer)?.animate()
                        ?.alpha(0f)
                        ?.setDuration(300L)
                        ?.start() }
                1 -> view?.hideControls()
                else -> return
            }
        }
    }

    /**
     * One instance per button, dispatching on the code given in onFinishInflate.
     */
    private inner class ControlClickListener(private val behavior: Int): OnClickListener {
        override fun onClick(v: View?) {
            when(behavior) {
                0 -> {
                    callback?.close()
                }
                1 -> {
                    if (v != null) {
                        // Ignores taps on the faded-out button; hidden controls keep alpha 0 but
                        // remain clickable.
                        if (v.alpha > 0) {
                            if (isPlaying()) {
                                pausePlayback()
                            } else {
                                startPlayback()
                            }
                        }
                    }
                }
                2 -> {
                    val volume = findViewById<VerticalSlider>(R.id.sliderVolume)
                    if (volume?.visibility == View.VISIBLE) {
                        hideSlider(volume)
                    } else {
                        // The stored volume and the stream maximum are loaded before the fade-in,
                        // so the slider opens at the right position.
                        volume.progress = originalVolume
                        volume.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                        volume?.visibility = View.VISIBLE
                        volume?.alpha = 0f
                        volume?.animate()
                                ?.alpha(1f)
                                ?.setDuration(300L)
                                ?.start()
                    }
                    Unit
                }
                3 -> toggleLock()
                4 -> toggleLock()
                5 -> callback?.hide()
                6 -> hideControls()
                else -> Unit
            }
        }
    }

    /**
     * When locked, the gesture layer stops receiving touches and only the unlock button stays
     * visible. Unlocking restores the shared touch listener and shows the controls again.
     */
    private fun toggleLock() {
        locked = !locked
        if (locked) {
            hideControls()
            findViewById<FrameLayout>(R.id.swipeGestureLayout).isClickable = false
            findViewById<FrameLayout>(R.id.swipeGestureLayout).setOnTouchListener(null)
            findViewById<ImageButton>(R.id.btnUnLock).visibility = View.VISIBLE
        }
        else {
            showControls()
            findViewById<FrameLayout>(R.id.swipeGestureLayout).isClickable = true
            findViewById<FrameLayout>(R.id.swipeGestureLayout).setOnTouchListener(touchListener)
            findViewById<ImageButton>(R.id.btnUnLock).visibility = View.GONE
        }
    }

    /**
     * Turns drags on the gesture layer into seek indicators and brightness or volume changes,
     * deciding the direction from the first move sample.
     */
    private inner class PlayerGestureController(private val mContext: Context, private val isSwipeOnlyMode:Boolean) : View.OnTouchListener {
        /**
         * Number of steps the available drag distance is split into by calculateAmount; it also
         * sets the brightness slider's maximum.
         */
        private val DETECTION_LEVEL = 3f
        private var brightnessLevel = 0.0f
        private var NO_POSITION = ""
        /**
         * Pixel distance a finger must travel before seek arrows or vertical adjustments react.
         */
        private val threshold = 80
        private var seek = false
        private var firstTouch = false
        private var volumeControl = false
        private var brightnessControl = false
        private var viewWidth = 0
        private var viewHeight = 0
        private var x = 0f
        private var y = 0f
        private var currentX = 0f
        private var currentY = 0f
        private var vDistance = 0f
        private var hDistance = 0f
        private var currentVolume = 0
        private var seekCount = 0

        /**
         * Returns false at once while locked. Down resets the per-gesture state, and Move
         * classifies the gesture and applies it. Up either schedules the hide or hides the
         * controls.
         */
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            if(locked)
                return false

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    seekCount = 0
                    currentVolume = originalVolume
                    x = event.x
                    y = event.y
                    // Brightness starts from the host activity only in fullscreen, where the
                    // context has to be PowerVideoPlayerActivity; otherwise it is fixed at 0.1.
                    brightnessLevel = when(fullscreenMode) {
                        true -> {
                            (mContext as PowerVideoPlayerActivity).brightnessLevel
                        }
                        false -> {
                            0.1f
                        }
                    }
                    // The starting half of the surface decides which slider is primed: left for
                    // brightness, right for volume.
                    if(event.x < findViewById<SurfaceView>(R.id.surfaceView).width / 2) {
                        // With DETECTION_LEVEL 3 the maximum is (10 - 3) * 10 = 70.
                        findViewById<VerticalSlider>(R.id.sliderBrightness).max = ((10 - DETECTION_LEVEL) * 10).toInt()
                        findViewById<VerticalSlider>(R.id.sliderBrightness).progress = originalBrightness()
                    }
                    else {
                        findViewById<VerticalSlider>(R.id.sliderVolume).max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                        findViewById<VerticalSlider>(R.id.sliderVolume).progress = currentVolume
                    }
                    seek = false
                    volumeControl = false
                    brightnessControl = false
                    firstTouch = true
                }
                MotionEvent.ACTION_MOVE -> {
                    currentX = event.x
                    currentY = event.y
                    // Distances are measured only on the first move, so the gesture's direction is
                    // fixed by that first sample.
                    if(firstTouch) {
                        hDistance = abs(currentX - x)
                        vDistance = abs(currentY - y)
                        firstTouch = false
                    }

                    // Once set, seek stays true until the next ACTION_DOWN, which blocks
                    // brightness and volume for the rest of the drag.
                    if(hDistance >= vDistance) {
                        seek = true
                    }

                    if(seek) {
                        if(!isSwipeOnlyMode)
                            findViewById<TextView>(R.id.tvNoPosition).text = calculateNewPosition(currentX)
                    }

                    if(currentX > viewWidth && currentY >= y)
                        return true

                    if(!isSwipeOnlyMode) {
                        // Vertical travel under 80 px changes nothing, so small wobbles during a
                        // tap do not adjust anything.
                        if (abs(y - currentY) > threshold) {
                            if (seek) {
                                findViewById<TextView>(R.id.tvNoPosition).visibility = View.VISIBLE
                            } else {
                                findViewById<TextView>(R.id.tvNoPosition).visibility = View.GONE
                                // Only a downward drag adjusts brightness (left half) or volume
                                // (right half); seekCount restarts so each step uses the fast
                                // increment again.
                                if (currentX < viewWidth / 2 && currentY >= y) {
                                    seekCount = 0
                                    brightnessControl = true
                                    val adjustedAmount = calculateAmount(currentY, y, DETECTION_LEVEL)
                                    brightnessLevel = adjustBrightnessLevel(adjustedAmount)
                                    showAdjustValue(findViewById(R.id.sliderBrightness), R.drawable.ic_brightness_24, (brightnessLevel * 10).toInt())
                                } else {
                                    if (currentX >= viewWidth / 2 && currentY >= y) {
                                        seekCount = 0
                                        volumeControl = true
                                        val adjustedAmount = calculateAmount(currentY, y, DETECTION_LEVEL)
                                        currentVolume = adjustVolumeLevel(adjustedAmount)
                                        showAdjustValue(findViewById(R.id.sliderVolume), R.drawable.ic_volume_up_24, currentVolume)
                                    }
                                }
                            }
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // Treated as a tap unless the finger ended both below viewHeight - 80 and
                    // right of viewWidth - 80.
                    if(currentY < viewHeight - threshold || currentX < viewWidth - threshold) {
                        // video clicked
                        findViewById<ConstraintLayout>(R.id.adjustValueContainer).apply {
                            if(visibility == View.VISIBLE) {
                                handler?.removeCallbacks(hideAdjustRunnable)
                                animate()
                                    .alpha(0f)
                                    .setDuration(300L)
                                    .start()
                            }
                        }
                        if(!isSwipeOnlyMode) findViewById<TextView>(R.id.tvNoPosition).visibility = View.GONE
                        firstTouch = true

                        handler?.removeCallbacks(hideControlsRunnable)
                        // A short 200 ms delay hides the controls soon after a tap, replacing any
                        // longer pending hide.
                        handler?.postDelayed(hideControlsRunnable, 200)
                        return true
                    }
                    else {
                        hideControls()
                    }
                }
            }
            return false
        }

        /**
         * The Int amount compared to 0.1f counts only values of 1 or more. The first three steps
         * move 3 units and later ones move 1. For example, volume 5 with amount 2 becomes 8, and
         * the result is clamped to 0 through the stream maximum.
         */
        private fun adjustVolumeLevel(amount: Int): Int {
            val volume = when (amount >= 0.1f) {
                true -> {
                    if (seekCount++ < 3) {
                        if (amount > 0)
                            currentVolume + 3
                        else
                            currentVolume - 3
                    } else {
                        if (amount > 0)
                            currentVolume + 1
                        else
                            currentVolume - 1
                    }
                }

                false -> {
                    currentVolume
                }
            }
            if(volume > audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
                return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            if(volume < 0) {
                return 0
            }

            return volume
        }

        /**
         * An amount of 0 keeps the current window brightness. Amounts below 10 or above 90 use
         * coarse steps: 0.03 for the first five calls, then 0.002. Other amounts use 0.01, then
         * 0.001.
         */
        private fun adjustBrightnessLevel(amount: Int): Float {
            val level = when(amount) {
                0 -> currentBrightness()
                else -> {
                    if(amount < 10 || amount > 90) {
                        if(seekCount++ < 5) {
                            if (amount > 0)
                                currentBrightness() + 0.03f
                            else
                                currentBrightness() - 0.03f
                        }
                        else {
                            if (amount > 0)
                                currentBrightness() + 0.002f
                            else
                                currentBrightness() - 0.002f
                        }
                    }
                    else {
                        if(seekCount++ < 5) {
                            if (amount > 0)
                                currentBrightness() + 0.01f
                            else
                                currentBrightness() - 0.01f
                        }
                        else {
                            if (amount > 0)
                                currentBrightness() + 0.001f
                            else
                                currentBrightness() - 0.001f
                        }
                    }
                }
            }

            // Only the upper bound is capped, at 1.0.
            return if(level > 1.0f) 1.0f else level
        }

        /**
         * Within 80 px of the start it shows NO_POSITION. Further left shows backward arrows,
         * further right forward arrows.
         */
        private fun calculateNewPosition(currentX: Float): String {
            return when {
                abs(currentX - x) < threshold -> {
                    NO_POSITION
                }
                currentX < x -> {//backward
                    "<<"
                }
                else -> {//fast forward
                    ">>"
                }
            }
        }

        /**
         * Both Ys are flipped to count from the bottom, and the remaining distance is split into
         * detectionLevel steps. For example, with height 1000, start 400 becomes 600 and current
         * 700 becomes 300; the increment is 600 / 3 = 200, giving an amount of 1. Moving up the
         * screen gives negative amounts.
         */
        private fun calculateAmount(currentYOrg: Float, startYOrg: Float, detectionLevel:Float): Int {
            val currentY = viewHeight - currentYOrg
            val startY = viewHeight - startYOrg

            var amount: Int
            val increment = if(currentY >= startY) {
                (viewHeight - startY) / detectionLevel
            }
            else {
                startY / detectionLevel
            }

            if(currentY >= startY) {
                amount = -((currentY - startY) / increment).toInt()
            }
            else {
                amount = ((startY - currentY) / increment).toInt()
            }

            return amount
        }

        /**
         * In fullscreen this reads the activity window's screenBrightness, where -1 means no
         * override is set. Outside fullscreen it is fixed at 0.1.
         */
        private fun currentBrightness() : Float {
            val activityPreviousBrightnessLevel = when(fullscreenMode) {
                true -> {
                    (mContext as PowerVideoPlayerActivity).window.attributes.screenBrightness
                }
                false -> {
                    0.1f
                }
            }

            return activityPreviousBrightnessLevel
        }

        /**
         * Integer start value for the brightness slider: the activity's systemBrightness in
         * fullscreen, otherwise 10.
         */
        private fun originalBrightness(): Int {
            val systemPreviousBrightnessLevel = when(fullscreenMode) {
                true -> {
                    (mContext as PowerVideoPlayerActivity).systemBrightness
                }
                false -> {
                    10
                }
            }

            return systemPreviousBrightnessLevel
        }
    }
}
