/*
 * Turns swipes on the video view into volume, brightness or seek changes. onSwipeStart captures
 * the starting volume, brightness or playback position once per gesture and shows the matching
 * slider. onSwipeProgress then gets the distance from the point where the swipe was recognised and
 * derives each new value from that captured start, so move events recompute rather than
 * accumulate. Vertical swipes on the right half set volume, on the left half brightness, and
 * horizontal swipes seek; seekTarget is read by the base class on finger lift for the final seek.
 */
package app.player.gesture

import android.content.Context
import android.media.AudioManager
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.galrolio.lib_power_video_playuer.PowerVideoView
import com.galrolio.lib_power_video_playuer.R
import com.galrolio.lib_power_video_playuer.VerticalSlider

class PlayerGestureController(
    val videoView: PowerVideoView,
    private val context: Context,
    isDoubleTap: Boolean

) :
    TouchGestureListener(
        isDoubleTap
    ) {
    /**
     * Playback position in ms at the start of a horizontal swipe; the seek target is measured from
     * it.
     */
    private var startPosition = 0
    /**
     * -1 means no seek is pending; vertical swipes reset both fields to -1 so lifting the finger
     * after a volume or brightness swipe does not seek.
     */
    private var seekDelta = -1f
    var seekTarget = -1f

    private var startVolume = 0
    private var maxVolume = 0

    private var startBrightness = 0
    private var maxBrightness = 0

    override fun onSwipeStart(direction: Direction) {
        // Cancels the gestureEndRunnable that the base class posts 300 ms after the previous
        // gesture ended, so it cannot fire during this one.
        videoView.uiHandler?.removeCallbacks(videoView.gestureEndRunnable)
        if (direction == Direction.DOWN || direction == Direction.UP) {
            maxVolume = videoView.audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            startVolume = videoView.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            maxBrightness = 100
            // Brightness is kept as 0–100 under the key "PowerVideoView", defaulting to 40 until a
            // brightness swipe has saved a value.
            startBrightness = PreferenceManager.getDefaultSharedPreferences(context).getInt("PowerVideoView", 40)
            videoView.findViewById<VerticalSlider>(R.id.sliderVolume).max=maxVolume
            videoView.findViewById<VerticalSlider>(R.id.sliderVolume).progress=startVolume

            videoView.findViewById<VerticalSlider>(R.id.sliderBrightness).max=maxBrightness
            videoView.findViewById<VerticalSlider>(R.id.sliderBrightness).progress=startBrightness
            // downX is the ACTION_DOWN position, so the side is fixed by where the finger first
            // landed; the exact middle counts as the volume side.
            if (downX >= videoView.getScreenWidth() / 2) {

                //init slider volume
                videoView.showSlider(
                    videoView.findViewById(R.id.sliderVolume),
                    R.drawable.ic_volume_up_24px, startVolume)
                videoView.findViewById<ImageButton>(R.id.btnToggleVolume)?.setImageResource(R.drawable.ic_volume_off_24px)

                videoView.uiHandler?.removeCallbacks(videoView.volumeRunnable)
            } else {
                //init slider brightness
                videoView.showSlider(
                    videoView.findViewById(R.id.sliderBrightness),
                    R.drawable.ic_brightness_medium_24px, startBrightness)
            }
        } else {

            // Exceptions from reading the position are only printed, so startPosition keeps its
            // previous value.
            try {
                videoView.mediaPlayer?.let {
                    startPosition = it.currentPosition

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            videoView.onSeekStart()
        }
    }

    override fun onSwipeProgress(direction: Direction, progress: Float) {
        if (direction == Direction.UP || direction == Direction.DOWN) {
            seekTarget = -1f
            seekDelta = -1f
            // With no player window, brightness cannot be applied, so left-half swipes adjust
            // volume as well.
            if (downX >= videoView.getScreenWidth() / 2 || videoView.getPlayerWindow() == null) {
                //Volume
                val range =
                    progress * maxVolume / (videoView.getScreenHeight().toFloat() / (if (videoView.getScreenHeight() > 1400) 4 else 2))
                var sgn = range
                if (direction == Direction.DOWN) {
                    sgn = -range
                }
                val newVol = startVolume + sgn.toInt();

                var progress = newVol
                // Clamps the volume to 0..maxVolume.
                if (newVol < 0) {
                    progress = 0
                } else if (newVol > maxVolume) {
                    progress = maxVolume
                }
                videoView.findViewById<VerticalSlider>(R.id.sliderVolume).progress = progress
                if (progress == 0) {

                    videoView.findViewById<ImageView>(R.id.ivAdjustType)
                        .setImageResource(R.drawable.ic_volume_off_24px)
                    videoView.findViewById<TextView>(R.id.tvAdjustValue).text =
                        context.getString(R.string.off)

                } else {
                    videoView.findViewById<ImageView>(R.id.ivAdjustType)
                        .setImageResource(R.drawable.ic_volume_up_24px)

                    videoView.findViewById<TextView>(R.id.tvAdjustValue).text = "$progress"
                }
                videoView.currentVolume = progress
                // Flags 0 change the stream volume without showing the system volume UI.
                videoView.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)

            } else {
                //bright
                if (downX < videoView.getScreenWidth() / 2) {
                    // Same scaling with a 0–100 range: height 1000 gives a 500 px divisor, so a
                    // 100 px swipe moves brightness by 20.
                    val brightLevel =
                        progress * maxBrightness / (videoView.getScreenHeight().toFloat() / (if (videoView.getScreenHeight() > 1400) 4 else 2))


                    var sgn = brightLevel
                    if (direction == Direction.DOWN) {
                        sgn = -brightLevel
                    }

                    var newBrightness = startBrightness + sgn.toInt()
                    var progress = newBrightness
                    if (newBrightness < 0) {
                        progress = 0
                    } else if (newBrightness > maxBrightness) {
                        progress = maxBrightness
                    }
                    videoView.findViewById<VerticalSlider>(R.id.sliderBrightness).progress =
                        progress
                    videoView.findViewById<TextView>(R.id.tvAdjustValue).text = "$progress"

                    val layout = videoView.getPlayerWindow()?.attributes
                    // Window screenBrightness takes 0..1, so a level of 40 becomes 0.4.
                    layout?.screenBrightness = progress.toFloat() / 100
                    videoView.getPlayerWindow()?.attributes = layout
                    // Saved on every move so the next swipe starts from the last level.
                    PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putInt("PowerVideoView", progress)
                        .apply()

                }
            }
        } else {
            try {
                videoView.mediaPlayer?.let {

                    //progress - ratio of swipe . This ratio multiply by duration (max seek to + or - )
                    seekDelta = if (it.duration > 60 * 1000) {
                        progress * (60 * 1000) / videoView.getScreenWidth()
                    } else {
                        progress * it.duration / videoView.getScreenWidth()
                    }
                    if (direction == Direction.LEFT) {
                        seekDelta *= -1f
                    }
                    // Clamps the target to 0..duration.
                    seekTarget = startPosition + seekDelta
                    if (seekTarget < 0) {
                        seekTarget = 0f
                    } else if (seekTarget > it.duration) {
                        seekTarget = it.duration.toFloat()
                    }
                    // recalculate delta because seek target may be clamped
                    seekDelta = seekTarget - startPosition

                    val seekTargetStr = "${seekTarget.toLong().msToTimeString()}"
                    // The sign is taken from the swipe direction.
                    val seekDeltaStr = "[ ${if (direction == Direction.LEFT) "-" else "+"} ${
                        seekDelta.toLong().msToTimeString()
                    } ]"
                    // The raw string holds a line break, so target and delta show on two lines.
                    val str = """$seekTargetStr
$seekDeltaStr"""
                    videoView.findViewById<TextView>(R.id.tvSeekDuration).text = str
                    videoView.findViewById<TextView>(R.id.tvSeekDuration).visibility = View.VISIBLE
                    // Seeks on every move to preview the position; the base class seeks to
                    // seekTarget again on finger lift.
                    it.seekTo(seekTarget.toInt())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }
    }


}
