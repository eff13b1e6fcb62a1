/*
 * Supplies cubic path interpolators through provider objects selected by index.
 * standardInterpolator builds the index-1 curve on first access. It uses no synchronization, so it
 * is meant for a single thread.
 */
package app.animation

import android.view.animation.Interpolator
import android.view.animation.PathInterpolator

object Interpolators {
  private class InterpolatorProvider private constructor(private val index: Int) : () -> Interpolator {
    /**
     * Arguments are the curve's control points x1, y1, x2, y2. The private constructor means only
     * the three companion providers exist, so only indexes 0 to 2 are ever used.
     */
    override operator fun invoke() = when (index) {
      0 -> PathInterpolator(0.4f, 0f, 1f, 1f)
      1 -> PathInterpolator(0.4f, 0f, 0.2f, 1f)
      2 -> PathInterpolator(0f, 0f, 0.2f, 1f)
      else -> throw NullPointerException()
    }

    companion object {
      @JvmField
      val fastOutLinearIn = InterpolatorProvider(0)

      @JvmField
      val fastOutSlowIn = InterpolatorProvider(1)

      @JvmField
      val linearOutSlowIn = InterpolatorProvider(2)
    }
  }

  @JvmField
  val standardInterpolator = lazy(LazyThreadSafetyMode.NONE, InterpolatorProvider.fastOutSlowIn)

  init {
    lazy(LazyThreadSafetyMode.NONE, InterpolatorProvider.linearOutSlowIn)
    lazy(LazyThreadSafetyMode.NONE, InterpolatorProvider.fastOutLinearIn)
  }
}
