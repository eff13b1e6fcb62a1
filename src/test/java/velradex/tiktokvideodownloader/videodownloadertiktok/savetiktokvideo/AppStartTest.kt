/*
 * Robolectric tests of app start. The splash shows the interstitial to a free user, records the
 * time and starts MainActivity. A paid user goes straight to main. In main, the bottom navigation
 * drives the ViewPager2 pages. When the system property app.print is set, the first test also
 * prints the visible texts of the home screen.
 */
package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.TestSupport.idle
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.TestSupport.prefs
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.activity.MainActivity
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.activity.SplashActivity
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.fragment.DownloadsFragment
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.fragment.PasteLinkFragment
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.fragment.SettingsFragment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
  @After fun tearDown() = TestSupport.reset()

  @Test fun splashShowsTheInterstitialThenMainSwitchesPages() {
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    // idle(3000) gives the splash's timed steps room to run before anything is checked.
    idle(3000)

    // A positive value shows the interstitial was opened for the default free user.
    assertTrue(prefs.getLong("last_time_interstitial_opened", 0L) > 0L)
    // nextStartedActivity returns the intent the splash started, which also lets main be built
    // from that same intent below.
    val next = shadowOf(splash).nextStartedActivity
    assertEquals(MainActivity::class.java.name, next.component!!.className)
    assertTrue(splash.isFinishing)

    val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    idle()
    val pager = main.findViewById<ViewPager2>(R.id.viewpager)
    val navigation = main.findViewById<BottomNavigationView>(R.id.bottomNavigation)
    assertEquals(0, pager.currentItem)
    // FragmentStateAdapter tags each page's fragment "f" plus its item id, and here the id is the
    // position, so "f0" is page 0.
    assertTrue(main.supportFragmentManager.findFragmentByTag("f0") is PasteLinkFragment)

    // Each navigation selection moves the pager: downloads goes to item 1 and settings to item 2.
    // The tags f1 and f2 confirm which fragment each page holds.
    navigation.selectedItemId = R.id.navigation_downloads
    idle()
    assertEquals(1, pager.currentItem)
    assertTrue(main.supportFragmentManager.findFragmentByTag("f1") is DownloadsFragment)
    navigation.selectedItemId = R.id.navigation_settings
    idle()
    assertEquals(2, pager.currentItem)
    assertTrue(main.supportFragmentManager.findFragmentByTag("f2") is SettingsFragment)

    // Runs only with -Dapp.print. It switches back to home first, so the printed texts belong to
    // the paste-link page.
    if (System.getProperty("app.print") != null) {
      navigation.selectedItemId = R.id.navigation_home
      idle()
      println("Screen of ${main.javaClass.simpleName}:")
      printTexts(main.window.decorView, "  ")
    }
  }

  @Test fun aPaidUserGoesFromTheSplashToMainWithoutTheInterstitial() {
    // commit() writes the flag synchronously, before the splash reads it.
    prefs.edit().putBoolean("IS_FREE_USER", false).commit()
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    idle(3000)

    // Still 0 means no interstitial was opened for the paid user.
    assertEquals(0L, prefs.getLong("last_time_interstitial_opened", 0L))
    assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    assertTrue(splash.isFinishing)
  }

  /** The README's start command: prints the texts that the screen shows. */
  private fun printTexts(view: View, indent: String) {
    // A view that is not VISIBLE (GONE or INVISIBLE) is skipped together with all of its children.
    if (view.visibility != View.VISIBLE) return
    // Only non-blank TextView texts are printed, with the view's class name.
    if (view is TextView && view.text.isNotBlank()) println("$indent${view.javaClass.simpleName}: ${view.text}")
    // Children receive the same indent, so the output is a flat list in layout order.
    if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it), indent) }
  }
}
