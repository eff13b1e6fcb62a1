/*
 * Logs the receiver string through Timber at debug level.
 */
package app.logging

import timber.log.Timber

fun String.showLog() = Timber.d(this)
