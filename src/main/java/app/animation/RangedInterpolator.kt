package app.animation

import android.animation.TimeInterpolator

/**
 * Maps input 0..1 onto the wrapped curve between startFraction and endFraction, rescaled to 0..1.
 * Linear, range 0.5..1: input 0.5 gives 0.75, so (0.75-0.5)/0.5 = 0.5.
 */
class RangedInterpolator
/**
 * @param interpolator The interpolator that is wrapped
 * @param startFraction Start of the range.
 * @param endFraction End of the range.
 */
(
  private val interpolator: TimeInterpolator,
  private val startFraction: Float,
  private val endFraction: Float
) : TimeInterpolator {
  private val startValue: Float
  private val fractionSpan: Float
  private val valueSpan: Float

  init {
    startValue = interpolator.getInterpolation(startFraction)
    fractionSpan = (endFraction - startFraction) / (1 - 0)
    valueSpan = (interpolator.getInterpolation(endFraction) - startValue) / (1 - 0)
  }

  override fun getInterpolation(
    input: Float
  ): Float =
    (interpolator.getInterpolation(startFraction + input * fractionSpan) - startValue) / valueSpan
}
