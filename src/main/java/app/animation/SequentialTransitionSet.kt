/*
 * Runs child transitions one after another and splits its own duration and interpolator across
 * them in proportion to per-child weights. Each addTransition, setDuration and setInterpolator
 * call redistributes these values, so children follow the latest values set on the set. The set's
 * interpolator is sliced with RangedInterpolator so that the children together trace one
 * continuous curve.
 */
package app.animation

import android.animation.TimeInterpolator
import androidx.transition.Transition
import androidx.transition.TransitionSet

/**
 * TransitionSet that only supports ORDERING_SEQUENTIAL.
 * Every added [Transition] gets a weight of 1.
 *
 * SequentialTransitionSet distributes duration and [TimeInterpolator] for transitions based on weights.
 */
class SequentialTransitionSet : TransitionSet() {
  /**
   * Kept parallel to child indexes, with one entry appended per addTransition. Because every
   * weight is 1, each child gets an equal share.
   */
  private val weights = mutableListOf<Float>()

  init {
    super.setOrdering(ORDERING_SEQUENTIAL)
  }

  override fun addTransition(transition: Transition): TransitionSet {
    super.addTransition(transition)
    weights.add(1f)
    distributeDuration()
    distributeInterpolator()
    return this
  }

  override fun setOrdering(ordering: Int): TransitionSet {
    require(ordering == ORDERING_SEQUENTIAL) {
      "SequentialTransitionSet only supports ORDERING_SEQUENTIAL"
    }
    super.setOrdering(ordering)
    return this
  }

  /**
   * -1 means unset. In that case distributeDuration resets every child to -1 so each child falls
   * back to its default duration.
   */
  private var duration = -1L

  override fun getDuration() = duration

  override fun setDuration(duration: Long): TransitionSet {
    this.duration = duration
    distributeDuration()
    return this
  }

  private fun distributeDuration() {
    if (duration < 0) {
      (0 until transitionCount).forEach {
        (getTransitionAt(it) ?: throw IndexOutOfBoundsException()).duration = -1
      }
    } else {
      // Example: a duration of 900 with three children gives each child 900 * 1 / 3 = 300.
      // Truncation by toLong can make the shares sum to slightly less than the total.
      val totalWeight = weights.sum()
      (0 until transitionCount).forEach {
        (getTransitionAt(it) ?: throw IndexOutOfBoundsException()).duration =
          (duration * weights[it] / totalWeight).toLong()
      }
    }
  }

  private var interpolator: TimeInterpolator? = null

  override fun getInterpolator() = interpolator

  override fun setInterpolator(interpolator: TimeInterpolator?): TransitionSet {
    this.interpolator = interpolator
    distributeInterpolator()
    return this
  }

  private fun distributeInterpolator() {
    val interpolator = this.interpolator
    // With no interpolator set, each child's interpolator is reset to null, which leaves it with
    // its default.
    if (interpolator == null) {
      (0 until transitionCount).forEach {
        (getTransitionAt(it) ?: throw IndexOutOfBoundsException()).interpolator = null
      }
    } else {
      val totalWeight = weights.sum()
      var startFraction = 0f
      (0 until transitionCount).forEach {
        val transition = getTransitionAt(it) ?: throw IndexOutOfBoundsException()
        // Example: three equal weights give the ranges 0 to 1/3, 1/3 to 2/3 and 2/3 to 1. Each
        // child replays its own slice of the curve, rescaled to run from 0 to 1.
        val endFraction = startFraction + weights[it] / totalWeight
        transition.interpolator = RangedInterpolator(interpolator, startFraction, endFraction)
        startFraction = endFraction
      }
    }
  }
}
