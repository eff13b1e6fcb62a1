/*
 * Waits for a native ad to load, then inflates a card layout and fills its text, call-to-action
 * and ad-options slot. It registers the ad's views for interaction, swaps the card into the host
 * container and calls block. Nothing happens when the container is null, and load errors are
 * ignored.
 */
package app.ads

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.R
import timber.log.Timber

class NativeAdRenderer(
  private val card: FrameLayout?,
  private val context: Context,
  private val elevation: Float,
  private val hideMedia: Boolean,
  private val block: () -> Unit
) : NativeAdListener {
  override fun onError(ad: Ad, adError: AdError) {}
  override fun onAdLoaded(ad: Ad?) {
    Timber.d("onAdLoaded")
    // With no host container there is nothing to show, so block is not called either.
    if (card == null) return
    // Inflated without a parent because it is attached to card only at the end.
    val adViewLayout = LayoutInflater.from(context).inflate(R.layout.layout_native_ad, null) as CardView
    adViewLayout.cardElevation = elevation
    val unifiedAdView = adViewLayout.findViewById<View>(R.id.unified_adview) as NativeAdLayout
    val nativeAd = ad as NativeAd?
    if (nativeAd != null) {
      // Clears any earlier view registration before the ad is bound to this new layout.
      nativeAd.unregisterView()
      // Set the Media View.
      val adMedia = unifiedAdView.findViewById<View>(R.id.ad_media) as MediaView
      // Hiding only collapses the media view. It is still passed to registerViewForInteraction
      // below.
      if (hideMedia) {
        adMedia.visibility = View.GONE
      } else {
        adMedia.visibility = View.VISIBLE
      }
      // Set other ad assets.
      val nativeAdTitle = unifiedAdView.findViewById<TextView>(R.id.ad_headline)
      val nativeAdCallToAction = unifiedAdView.findViewById<Button>(R.id.ad_call_to_action)
      val sponsoredLabel = unifiedAdView.findViewById<TextView>(R.id.ad_advertiser)
      val nativeAdBody = unifiedAdView.findViewById<TextView>(R.id.ad_body)
      val adIcon = unifiedAdView.findViewById<MediaView>(R.id.ad_app_icon)
      val adChoicesContainer = unifiedAdView.findViewById<LinearLayout>(R.id.ad_choices_container)
      val adChoicesView = AdOptionsView(context, nativeAd, unifiedAdView)
      // Emptied first so the options view is its only child.
      adChoicesContainer.removeAllViews()
      adChoicesContainer.addView(adChoicesView, 0)
      // The headline slot shows the advertiser name.
      nativeAdTitle.text = nativeAd.advertiserName
      nativeAdBody.text = nativeAd.adBodyText
      // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no call
      // to action.
      nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
      nativeAdCallToAction.text = nativeAd.adCallToAction
      sponsoredLabel.text = nativeAd.sponsoredTranslation
      val clickableViews = listOf(nativeAdTitle, nativeAdCallToAction)
      nativeAd.registerViewForInteraction(unifiedAdView, adMedia, adIcon, clickableViews)
    }
    // Replaces whatever the container held. This also runs when ad is null, in which case the card
    // is added unfilled.
    card.removeAllViews()
    card.addView(adViewLayout)
    // Called only after the card is attached, so block can rely on the ad view being in place.
    block.invoke()
  }

  override fun onAdClicked(ad: Ad) {}
  override fun onLoggingImpression(ad: Ad) {}
  override fun onMediaDownloaded(ad: Ad) {}
}
