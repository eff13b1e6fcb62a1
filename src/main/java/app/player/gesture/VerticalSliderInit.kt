/*
 * Loads up to three resources into the slider's first, second and third resource fields through
 * VerticalSlider.loadResource when invoked as a function; any id equal to -1 is skipped, leaving
 * that field unchanged.
 */
package app.player.gesture

import android.content.Context
import com.galrolio.lib_power_video_playuer.VerticalSlider

class VerticalSliderInit(
    private val slider: VerticalSlider,
    private val firstValue: Int,
    private val context: Context,
    private val secondValue: Int,
    private val thirdValue: Int
) : () -> Unit {
    // -1 means the value was not set
    override fun invoke() {
        if (firstValue != -1) {
            slider.firstResource= VerticalSlider.loadResource(slider, context, firstValue)
        }
        if (secondValue != -1) {
            slider.secondResource= VerticalSlider.loadResource(slider, context, secondValue)
        }
        if (thirdValue != -1) {
            slider.thirdResource = VerticalSlider.loadResource(slider, context, thirdValue)
        }

    }
}
