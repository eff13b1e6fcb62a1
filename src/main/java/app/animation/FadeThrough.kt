package app.animation

import androidx.transition.Fade
import androidx.transition.Transition

/** Fade through: the old content fades out, then the new one fades in. */
fun fadeThrough(): Transition = SequentialTransitionSet().apply {
  addTransition(Fade(Fade.OUT))
  addTransition(Fade(Fade.IN))
  interpolator = Interpolators.standardInterpolator.value
}
