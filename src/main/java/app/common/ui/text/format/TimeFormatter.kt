package app.common.ui.text.format

import java.util.Locale
import kotlin.math.abs

object TimeFormatter {
    // "mm:ss", or "h:mm:ss" from one hour on; the sign is left to the caller
    fun formatMillis(ms: Long): String {
        val totalSeconds = abs(ms) / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }
}
