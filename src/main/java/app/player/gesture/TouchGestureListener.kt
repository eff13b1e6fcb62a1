/*
 * Classifies touch events into taps and swipes locked to one axis. A move beyond 100 px locks the
 * axis, calls onSwipeStart once, then calls onSwipeProgress on every later move with the distance
 * from the lock point. On lift, a tap toggles the controller, while a swipe applies the final
 * seek, hides the sliders and schedules gestureEndRunnable. Both the tap toggle and the lift
 * handling cast this to PlayerGestureController, so that is the only subclass that works.
 */
package app.player.gesture

import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galrolio.lib_power_video_playuer.R
import timber.log.Timber

abstract class TouchGestureListener(
    private val delayedTap:Boolean
): View.OnTouchListener {

    enum class Direction {
        LEFT, RIGHT, UP, DOWN
    }

    /**
     * 0 means no axis locked yet, 1 horizontal, 2 vertical.
     */
    var gestureState = 0
    var downX = 0f
    var downY = 0f
    var lastX = 0f
    var lastY = 0f
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so this object must
     * be created on such a thread.
     */
    private val handler: Handler = Handler()
    abstract fun onSwipeStart(direction: Direction)
    abstract fun onSwipeProgress(direction: Direction, progress: Float)

    // time of the last tap, used to detect a double tap
    var lastTapTime: Long = 0
    // a single tap hides the controller when it is fully visible, otherwise shows it
    val runnable = Runnable {
        // Only an alpha of exactly 1.0 counts as visible; any other value, such as mid-fade, shows
        // the controller.
        if ((this as PlayerGestureController).videoView.findViewById<ConstraintLayout>(R.id.bottomController).alpha == 1.0f) {
           (this as PlayerGestureController).videoView.hideController()
        } else {
            (this as PlayerGestureController).videoView.showController()
        }
    }


    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                gestureState = 0
            }
            MotionEvent.ACTION_MOVE -> {
                var deltaX = 0f
                var deltaY = 0f
                // Before the lock, deltas are measured from the down point; afterwards from the
                // lock point, which is not updated later, so progress is a running total.
                if (gestureState == 0) {
                    deltaX = event.x - downX
                    deltaY = event.y - downY
                } else {
                    deltaX = event.x - lastX
                    deltaY = event.y - lastY
                }
                // Horizontal is checked first, so a diagonal move past 100 px on both axes becomes
                // a horizontal swipe.
                if (gestureState == 0 && Math.abs(deltaX) > 100) {
                    gestureState = 1
                    lastX = event.x
                    lastY = event.y
                    if (deltaX > 0) {
                        onSwipeStart(Direction.RIGHT)
                    } else {
                        onSwipeStart(Direction.LEFT)
                    }
                } else if (gestureState == 0 && Math.abs(deltaY) > 100) {
                    gestureState = 2
                    lastX = event.x
                    lastY = event.y
                    if (deltaY > 0) {
                        onSwipeStart(Direction.DOWN)
                    } else {
                        onSwipeStart(Direction.UP)
                    }
                }
                // Progress is always non-negative and the direction follows the current sign, so
                // dragging back past the lock point flips the direction.
                if (gestureState == 1) {
                    if (deltaX > 0) {
                        onSwipeProgress(Direction.RIGHT, deltaX)
                    } else {
                        onSwipeProgress(Direction.LEFT, -deltaX)
                    }

                } else if (gestureState == 2) {
                    if (deltaY > 0) {
                        onSwipeProgress(Direction.DOWN, deltaY)
                    } else {
                        onSwipeProgress(Direction.UP, -deltaY)
                    }
                }

            }
            MotionEvent.ACTION_UP -> {
                // No axis was locked, so the lift counts as a tap.
                if (gestureState == 0) {
                    if(delayedTap){
                        // double tap
                        if (System.currentTimeMillis() - lastTapTime <= 150 && lastTapTime != 0L) {
                            handler.removeCallbacks(runnable)
                            return true
                        }
                    }
                    // first tap
                    lastTapTime = System.currentTimeMillis()
                    if(delayedTap){
                        // The 150 ms delay matches the double-tap window, so the toggle runs only
                        // if no second tap arrives.
                        handler.postDelayed(runnable, 150)
                    }else{
                        handler.post(runnable)
                    }
                    return true
                }


                (this as PlayerGestureController).let {


                    // seekTarget is at least 0 only after a horizontal swipe; vertical swipes
                    // reset it to -1.
                    if (seekTarget >= 0) {
                        videoView.mediaPlayer?.seekTo(seekTarget.toInt())
                        if (!videoView.isPlaying()) {
                            videoView.play()
                        }
                    }
                    Timber.d("onAfterMove")
                    videoView.hideSlider(videoView.findViewById(R.id.sliderVolume))
                    videoView.hideSlider(videoView.findViewById(R.id.sliderBrightness))

                    videoView.onGestureFinished()
                    videoView.findViewById<TextView>(R.id.tvSeekDuration).visibility = View.GONE
                    // The runnable runs 300 ms later unless a new swipe start removes it.
                    videoView.uiHandler?.postDelayed(videoView.gestureEndRunnable, 300)
                }

                gestureState = 0
            }
        }

        // Every event is consumed.
        return true
    }

}
