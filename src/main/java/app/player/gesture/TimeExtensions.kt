/*
 * Formats milliseconds with TimeFormatter and drops the sign: 65000 and -65000 both give 01:05.
 */
package app.player.gesture

import app.common.ui.text.format.TimeFormatter

fun Long.msToTimeString(): String = TimeFormatter.formatMillis(this)
