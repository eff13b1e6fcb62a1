/*
 * Sends a message to Timber as a debug-level log entry.
 */
package util.log

import timber.log.Timber

object Logger {
    fun debug(message: String) {
        Timber.d(message)
    }
}
