/*
 * Holds one shared interstitial ad and reloads it through a single listener. A dismissal fires the
 * one-shot dismiss callback and loads the next ad. A load error retries once, and a later
 * successful load or display resets retryPending. Callers must assign interstitialAd before
 * loading and prefs before any ad is shown.
 */
package app.ads

import android.content.SharedPreferences
import androidx.core.content.edit
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import timber.log.Timber

class InterstitialAdManager {
  /**
   * Limits onError to one immediate reload. It is set after that reload call and cleared when an
   * ad loads or is displayed.
   */
  @JvmField var retryPending = false
  @JvmField var prefs: SharedPreferences? = null
  @JvmField var interstitialAd: InterstitialAd? = null
  @JvmField var dismissListener: DismissListener? = null
  @JvmField val listener: InterstitialAdListener = object : InterstitialAdListener {
    override fun onInterstitialDisplayed(ad: Ad) {
      retryPending = false
      // Throws if prefs was never set. It stores the display time as milliseconds since the epoch.
      prefs!!.edit {
        putLong("last_time_interstitial_opened", System.currentTimeMillis())
      }
    }

    override fun onInterstitialDismissed(ad: Ad) {
      dismissListener?.onDismissed()
      // Cleared so that a registered callback fires for one dismissal only.
      dismissListener = null
      // load next ad
      loadAd()
    }

    override fun onError(ad: Ad, adError: AdError) {
      Timber.d("onAdFailedToLoad:${adError.errorCode} - ${adError.errorMessage}")
      // just try to load again, only once
      if (!retryPending) {
        loadAd()
        retryPending = true
      }
    }

    override fun onAdLoaded(ad: Ad) {
      Timber.d("onAdLoaded")
      retryPending = false
    }

    override fun onAdClicked(ad: Ad) {}
    override fun onLoggingImpression(ad: Ad) {}
  }

  fun loadAd() {
    // Does nothing while interstitialAd is null. Each load attaches listener, so the callbacks
    // above handle its outcome.
    interstitialAd?.run { loadAd(buildLoadAdConfig().withAdListener(listener).build()) }
  }

  interface DismissListener {
    fun onDismissed()
  }

  companion object {
    @JvmField var instance: InterstitialAdManager? = null

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    @JvmStatic fun getInstance() = instance ?: InterstitialAdManager().also { instance = it }
  }
}
