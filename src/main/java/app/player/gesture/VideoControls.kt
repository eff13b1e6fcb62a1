/*
 * Contract for showing, hiding, toggling and closing a set of video controls.
 */
package app.player.gesture

interface VideoControls {
    fun show()
    fun hide()
    fun toggle()
    fun close()
}
