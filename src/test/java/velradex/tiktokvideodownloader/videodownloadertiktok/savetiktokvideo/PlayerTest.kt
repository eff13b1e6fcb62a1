/*
 * Drives PowerVideoPlayerActivity under Robolectric, with ShadowMediaPlayer given a duration for
 * the opened path before the activity is built. Touches are synthesized as MotionEvents sent to
 * swipeGestureLayout. Horizontal swipes seek, vertical swipes on the right change the music stream
 * volume, and vertical swipes on the left change the window brightness, which is also stored in
 * default prefs under "PowerVideoView". The tests also cover the play/pause button, lifecycle
 * pauses, auto-hiding controls, fullscreen rotation, the lock, and a tutorial that is shown only
 * on the first open.
 */
package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo

import android.content.Context
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.galrolio.lib_power_video_playuer.PowerVideoPlayerActivity
import com.galrolio.lib_power_video_playuer.PowerVideoView
import com.galrolio.lib_power_video_playuer.VerticalSlider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.TestSupport.app
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.TestSupport.idle

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
  /**
   * Replaced by every open(); the getters below read through it, so they always refer to the most
   * recently opened activity.
   */
  private lateinit var controller: ActivityController<PowerVideoPlayerActivity>
  private val activity get() = controller.get()
  private val view get() = find<PowerVideoView>(R.id.powerVideoView)
  private val audio get() = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
  /**
   * Throws if the view has no media player yet.
   */
  private val position get() = view.mediaPlayer!!.currentPosition

  @After fun tearDown() = TestSupport.reset()

  /**
   * The default duration of 3_725_000 ms is 1 h 2 min 5 s, shown as "1:02:05". MediaInfo's second
   * argument is the preparation delay, set to 0 here.
   */
  private fun open(path: String = "/sdcard/Movies/clip.mp4", duration: Int = 3_725_000) {
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(duration, 0))
    controller = Robolectric.buildActivity(
      PowerVideoPlayerActivity::class.java, PowerVideoPlayerActivity.createIntent(app, path)).setup()
    idle()
  }

  private fun <T : View> find(id: Int): T = activity.findViewById<T>(id)!!

  /**
   * Every event uses down and event time 0 and no meta state; only the action and the coordinates
   * vary.
   */
  private fun touch(action: Int, x: Int, y: Int) = find<View>(R.id.swipeGestureLayout)
    .dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x.toFloat(), y.toFloat(), 0))

  /**
   * With up = false the gesture stays open, so a test can inspect mid-swipe state and finish it
   * itself.
   */
  private fun swipe(vararg points: Pair<Int, Int>, up: Boolean = true) {
    touch(MotionEvent.ACTION_DOWN, points[0].first, points[0].second)
    points.drop(1).forEach { touch(MotionEvent.ACTION_MOVE, it.first, it.second) }
    if (up) touch(MotionEvent.ACTION_UP, points.last().first, points.last().second)
  }

  /**
   * The resource id the button's current drawable was created from, read through its shadow.
   */
  private fun imageOf(id: Int) = shadowOf(find<ImageButton>(id).drawable!!).createdFromResId

  @Test fun opensPlaysAndThePlayPauseButtonTogglesPlayback() {
    open()
    assertTrue(view.isReady && view.isPlaying())
    assertEquals(View.GONE, find<View>(R.id.loadingProgress).visibility)
    assertEquals("1:02:05", find<TextView>(R.id.tvDuration).text.toString())
    assertEquals(R.drawable.ic_pause_circle_outline_24px, imageOf(R.id.btnPlayPause))
    idle(1500)
    assertEquals(3_725_000, find<SeekBar>(R.id.seekBar).max)
    // After 1.5 s the seek bar trails the player by at most 500 ms.
    assertTrue(position - find<SeekBar>(R.id.seekBar).progress in 0..500)

    find<View>(R.id.btnPlayPause).performClick()
    assertFalse(view.isPlaying())
    assertEquals(R.drawable.ic_play_circle_outline_24px, imageOf(R.id.btnPlayPause))
    // A paused player does not advance while the clock runs for 1000 ms.
    val paused = position
    idle(1000)
    assertEquals(paused, position)
    find<View>(R.id.btnPlayPause).performClick()
    assertTrue(view.isPlaying())
    assertEquals(R.drawable.ic_pause_circle_outline_24px, imageOf(R.id.btnPlayPause))

    // Pausing and resuming the activity pauses and resumes playback.
    controller.pause()
    assertFalse(view.isPlaying())
    controller.resume()
    assertTrue(view.isPlaying())
    find<View>(R.id.btnClose).performClick()
    assertTrue(activity.isFinishing)
  }

  @Test fun controlsAutoHideTapTogglesThemAndRotationTogglesFullscreen() {
    open()
    val bottom = find<View>(R.id.bottomController)
    // The controls fade to alpha 0 on their own; a single-point swipe is a tap, and each tap flips
    // them between shown and hidden.
    idle(2500)
    assertEquals(0f, bottom.alpha)
    swipe(100 to 100)
    idle(500)
    assertEquals(1f, bottom.alpha)
    swipe(100 to 100)
    idle(500)
    assertEquals(0f, bottom.alpha)

    // Each press toggles fullscreen together with a landscape or portrait request.
    find<View>(R.id.btnScreenRotation).performClick()
    assertTrue(view.isFullscreen)
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
    find<View>(R.id.btnScreenRotation).performClick()
    assertFalse(view.isFullscreen)
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
  }

  @Test fun swipesSeekSetTheVolumeOnTheRightAndTheBrightnessOnTheLeft() {
    open()
    idle(1000)
    val start = position
    // the seek delta counts from where the swipe started (x = 200): 50 px of the screen width = 60 s
    swipe(50 to 100, 200 to 100, 250 to 100, up = false)
    // Integer arithmetic in the same order as the view, so target matches its rounding. For
    // instance, a width of 320 px gives 50 * 60000 / 320 = 9375 ms.
    val target = start + 50 * 60_000 / view.getScreenWidth()
    // While the seek gesture is open, playback pauses and the label shows the target time with the
    // offset in brackets.
    assertFalse(view.isPlaying())
    assertEquals(View.VISIBLE, find<View>(R.id.tvSeekDuration).visibility)
    assertEquals("00:10\n[ + 00:09 ]", find<TextView>(R.id.tvSeekDuration).text.toString())
    touch(MotionEvent.ACTION_UP, 250, 100)
    idle()
    // Playback resumes within 700 ms of the target after the finger lifts.
    assertTrue(position - target in 0..700)
    assertTrue(view.isPlaying())
    assertEquals(View.GONE, find<View>(R.id.tvSeekDuration).visibility)

    val slider = find<VerticalSlider>(R.id.sliderVolume)
    val value = find<TextView>(R.id.tvAdjustValue)
    // A 150 px upward swipe on the right half sets volume 9, and the slider, the label and the
    // view all report it.
    swipe(250 to 400, 250 to 250)
    assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    assertEquals(9, slider.progress)
    assertEquals("9", value.text.toString())
    assertEquals(9, view.currentVolume)
    // Dragging down from y = 100 to 250 gives volume 0, shown as the "off" string; moving on to y
    // = 50 then gives the stream maximum, which the slider reports as 15.
    swipe(250 to 100, 250 to 250, up = false)
    assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    assertEquals(app.getString(R.string.off), value.text.toString())
    touch(MotionEvent.ACTION_MOVE, 250, 50)
    touch(MotionEvent.ACTION_UP, 250, 50)
    assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    assertEquals(15, slider.progress)

    // A 120 px upward swipe on the left half sets brightness 0.91, stored as 91 and shown on its
    // slider; the volume left at 15 shows that left-side swipes do not change it.
    swipe(50 to 400, 50 to 280)
    assertEquals(0.91f, activity.window.attributes.screenBrightness)
    assertEquals(91, PreferenceManager.getDefaultSharedPreferences(app).getInt("PowerVideoView", 0))
    assertEquals(91, find<VerticalSlider>(R.id.sliderBrightness).progress)
    assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
  }

  /**
   * For a 30 s clip the same 50 px covers 50 * 30000 / width, so the seek span is the clip's
   * length instead of a minute.
   */
  @Test fun aClipShorterThanAMinuteSeeksOverItsOwnLength() {
    open("/sdcard/Movies/short.mp4", 30_000)
    idle(1000)
    val start = position
    swipe(50 to 100, 200 to 100, 250 to 100)
    idle()
    assertTrue(position - (start + 50 * 30_000 / view.getScreenWidth()) in 0..700)
  }

  /**
   * While locked, neither the seek swipe nor the volume swipe has an effect: playback runs on and
   * the volume stays 0.
   */
  @Test fun lockIgnoresSwipesUntilUnlock() {
    open()
    find<View>(R.id.btnLock).performClick()
    assertTrue(view.locked)
    assertEquals(View.VISIBLE, find<View>(R.id.btnUnLock).visibility)
    val start = position
    swipe(50 to 100, 200 to 100, 300 to 100)
    swipe(250 to 400, 250 to 200)
    idle()
    assertTrue(view.isPlaying())
    assertTrue(position - start in 0..700)
    assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC))

    // Unlocking hides btnUnLock and re-enables swipes, so the same volume swipe now gives 9.
    find<View>(R.id.btnUnLock).performClick()
    assertFalse(view.locked)
    assertEquals(View.GONE, find<View>(R.id.btnUnLock).visibility)
    swipe(250 to 400, 250 to 250)
    assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
  }

  @Test fun emptyPathFinishesAndTheTutorialShowsOnlyOnce() {
    // An empty path closes the player at once.
    open("")
    assertTrue(activity.isFinishing)

    open()
    assertEquals(View.VISIBLE, find<View>(R.id.tutorialView).visibility)
    // The second open comes after a full teardown, so the tutorial's shown state must survive the
    // activity.
    controller.pause().stop().destroy()
    open()
    assertEquals(View.GONE, find<View>(R.id.tutorialView).visibility)
  }
}
