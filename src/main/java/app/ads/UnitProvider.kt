/*
 * Provides a shared function value that does nothing, for use wherever a () -> Unit callback such
 * as NativeAdRenderer's block is required.
 */
package app.ads

val UnitProvider = object : () -> Unit {
  override fun invoke() {}
}
