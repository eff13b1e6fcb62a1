/*
 * Keeps one shared native-ad holder. Its listener posts each successfully loaded ad to
 * nativeAdLiveData, and load errors are only logged.
 */
package app.ads

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import androidx.lifecycle.MutableLiveData
import timber.log.Timber

class NativeAdManager {
  @JvmField val nativeAdLiveData = MutableLiveData<NativeAd>()
  @JvmField val loadListener = NativeAdLoadListener(this)
  @JvmField var nativeAd: NativeAd? = null

  class NativeAdLoadListener(private val manager: NativeAdManager) : NativeAdListener {
    override fun onError(ad: Ad, adError: AdError) {
      Timber.d("NativeAd failed: ${adError.errorCode} - ${adError.errorMessage}")
    }

    override fun onAdLoaded(ad: Ad?) {
      Timber.d("NativeAd onAdLoaded")
      if (ad != null) {
        // postValue can be called from any thread and delivers on the main thread. If several ads
        // arrive before dispatch, observers see only the latest. The cast expects this listener to
        // be attached to a NativeAd.
        manager.nativeAdLiveData.postValue(ad as NativeAd)
      }
    }

    override fun onAdClicked(ad: Ad) {}

    override fun onLoggingImpression(ad: Ad) {}

    override fun onMediaDownloaded(ad: Ad) {}
  }

  companion object {
    @JvmField var instance: NativeAdManager? = null

    /**
     * Creates the shared instance on the first call and reuses it afterwards.
     */
    @JvmStatic fun getInstance() = instance ?: NativeAdManager().also { instance = it }
  }
}
