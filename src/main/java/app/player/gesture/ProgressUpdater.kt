/*
 * Refreshes the position text and seek bar from the media player, then reposts itself on uiHandler
 * every 500 ms. When the view is not ready or there is no player it returns without reposting, so
 * the loop stops until it is posted again.
 */
package app.player.gesture

import android.widget.SeekBar
import android.widget.TextView
import com.galrolio.lib_power_video_playuer.PowerVideoView
import com.galrolio.lib_power_video_playuer.R

class ProgressUpdater(private val view: PowerVideoView) : Runnable {
    override fun run() {
        if (!view.isReady) {
            return
        }
        view.mediaPlayer ?.let {
            val position: Long = it.currentPosition.toLong()
            val duration: Long = it.duration.toLong()
            view.findViewById<TextView>(R.id.tvCurrentPos).text = position.msToTimeString()
            // The seek bar max is set on each tick to the duration in ms.
            view.findViewById<SeekBar>(R.id.seekBar).max = duration.toInt()
            view.findViewById<SeekBar>(R.id.seekBar).progress = position.toInt()
           view.uiHandler?.postDelayed(this, 500)
        }
    }
}
