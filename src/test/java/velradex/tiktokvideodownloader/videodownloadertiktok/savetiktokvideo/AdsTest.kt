/*
 * Robolectric tests of the ads. A free user gets a native ad preloaded and shown on the paste-link
 * page, and a paid user gets none. The interstitial manager retries a failed load once and loads a
 * new ad after each dismissal. Each test starts from the shared state that TestSupport.reset
 * restores after the previous one.
 */
package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo

import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.edit
import app.ads.InterstitialAdManager
import app.ads.NativeAdManager
import com.facebook.ads.InterstitialAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.TestSupport.app
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.TestSupport.idle
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.TestSupport.prefs
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.activity.MainActivity

@RunWith(RobolectricTestRunner::class)
class AdsTest {
  /**
   * Restores shared statics and preferences so that no test sees another test's ad or flags.
   */
  @After fun tearDown() = TestSupport.reset()

  /** The paste-link page's ad container once its loader ran (its delay runs on real time, off the main looper). */
  private fun adContainer(): FrameLayout {
    // idle(2500) runs the main looper's pending work. The sleep then covers the loader's real-time
    // delay, which runs off the main looper, and the last idle() runs whatever that delay left
    // pending.
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle(2500)
    Thread.sleep(2000)
    idle()
    return main.findViewById(R.id.nativeAdContainer)
  }

  @Test fun appPreloadsANativeAdAndThePasteLinkPageShowsOne() {
    val container = adContainer()

    // A non-null LiveData value means the preload finished before the page read it.
    assertNotNull(NativeAdManager.getInstance().nativeAdLiveData.value)
    assertEquals(1, container.childCount)
    val inAppId = "VID_HD_16_9_15S_APP_INSTALL#YOUR_PLACEMENT_ID"
    assertEquals("Ad for $inAppId", container.findViewById<TextView>(R.id.ad_headline).text)
    assertEquals("Sponsored content of placement $inAppId", container.findViewById<TextView>(R.id.ad_body).text)
    assertEquals("Learn more", container.findViewById<TextView>(R.id.ad_call_to_action).text)
    assertEquals("Sponsored", container.findViewById<TextView>(R.id.ad_advertiser).text)
    // The AdChoices container holds exactly one view once the ad is bound.
    assertEquals(1, container.findViewById<android.widget.LinearLayout>(R.id.ad_choices_container).childCount)
    // The refresh time is written only when a native ad is loaded, so a positive value proves a
    // load happened.
    assertTrue(prefs.getLong("last_time_refresh_native_ad", 0L) > 0L)
  }

  @Test fun paidUserSeesNoNativeAd() {
    // Written before adContainer() builds the activity, so the flag is already in place when the
    // app starts.
    prefs.edit { putBoolean("IS_FREE_USER", false) }

    assertEquals(0, adContainer().childCount)
    // 0 is the default value, so the refresh time was never written and no native ad was loaded.
    assertEquals(0L, prefs.getLong("last_time_refresh_native_ad", 0L))
  }

  @Test fun interstitialRetriesOnceAfterAnErrorAndLoadsTheNextAfterDismissal() {
    var loads = 0
    // Points the manager at the test's preferences so its writes can be checked and later reset.
    val manager = InterstitialAdManager().apply { prefs = TestSupport.prefs }
    // A counting subclass. The asserts below expect this ad's load to fail: the first load plus a
    // single retry gives 2.
    manager.interstitialAd = object : InterstitialAd(app, "") {
      override fun loadAd(config: InterstitialLoadAdConfig) {
        loads++
        super.loadAd(config)
      }
    }
    manager.loadAd()
    idle()
    // Exactly 2 calls: the original load and one retry. retryPending stays true, and no third load
    // follows.
    assertEquals(2, loads)
    assertTrue(manager.retryPending)

    var dismissed = false
    // A fresh ad with a placement loads successfully, which clears retryPending.
    manager.interstitialAd = InterstitialAd(app, "placement")
    manager.loadAd()
    idle()
    assertFalse(manager.retryPending)
    manager.dismissListener = object : InterstitialAdManager.DismissListener {
      override fun onDismissed() { dismissed = true }
    }
    // Showing consumes the loaded ad, so isAdLoaded is false right after.
    manager.interstitialAd!!.show()
    assertFalse(manager.interstitialAd!!.isAdLoaded)
    // Once the looper runs, the dismiss callback fires and the manager has already loaded the next
    // ad into the same object.
    idle()
    assertTrue(dismissed)
    assertTrue(manager.interstitialAd!!.isAdLoaded)
  }
}
