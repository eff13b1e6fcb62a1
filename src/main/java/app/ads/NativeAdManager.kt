package app.ads

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import j.o.w
import v.a.a

class NativeAdManager {
  @JvmField val nativeAdLiveData = w<NativeAd>()
  @JvmField val loadListener = NativeAdLoadListener(this)
  @JvmField var nativeAd: NativeAd? = null

  class NativeAdLoadListener(private val manager: NativeAdManager) : NativeAdListener {
    override fun onError(ad: Ad, adError: AdError) {
      a.a("NativeAd failed: ${adError.errorCode} - ${adError.errorMessage}")
    }

    override fun onAdLoaded(ad: Ad?) {
      a.a("NativeAd onAdLoaded")
      if (ad != null) {
        manager.nativeAdLiveData.l(ad as NativeAd)
      }
    }

    override fun onAdClicked(ad: Ad) {}

    override fun onLoggingImpression(ad: Ad) {}

    override fun onMediaDownloaded(ad: Ad) {}
  }

  companion object {
    @JvmField var instance: NativeAdManager? = null
  }
}
