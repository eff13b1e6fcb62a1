/*
 * Loads a native ad into the fragment's ad container for free users, at most once per refresh
 * interval taken from Firebase Remote Config. The last refresh time is kept in shared preferences
 * and compared against that interval.
 */
package app.ui.pastelink

import android.content.Context
import android.widget.FrameLayout
import com.facebook.ads.NativeAd
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.ads.NativeAdRenderer
import app.ads.UnitProvider
import kotlinx.coroutines.delay
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.R
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.fragment.PasteLinkFragment

class NativeAdLoader(private val fragment: PasteLinkFragment) {

    suspend fun load() {
        // Waits 1.5 seconds before reading any state, so the fragment may already have lost its
        // activity by then.
        delay(1500)
        // When the activity is null, the elvis operator throws NullPointerException; an early
        // return@run still yields Unit and does not throw.
        fragment.activity?.run {
            val sharedPref = getSharedPreferences("tiktok-downloader-fb-ig", Context.MODE_PRIVATE)
            // Users with no stored flag count as free users.
            val isFreeUser = sharedPref.getBoolean("IS_FREE_USER", true)
            if (isFreeUser) {
                val adRenderer = NativeAdRenderer(
                    fragment.view?.findViewById<FrameLayout>(R.id.nativeAdContainer),
                    fragment.requireActivity(),
                    0.0f,
                    false,
                    UnitProvider
                )
                val pref = fragment.requireActivity().getSharedPreferences(
                    "tiktok-downloader-fb-ig",
                    Context.MODE_PRIVATE
                )
                val lastTimeRefreshNativeAd = pref.getLong("last_time_refresh_native_ad", 0L)

                // The age is in whole seconds. For example, a refresh 600000 ms ago gives 600,
                // which is blocked when the interval is 3600; a stored 0 makes the age large
                // enough to pass.
                val timeDiff = (System.currentTimeMillis() - lastTimeRefreshNativeAd) / 1000
                val allow = timeDiff >= FirebaseRemoteConfig.getInstance().getLong("refresh_native_ad_interval")
                if (!allow) return@run
                val adId = FirebaseRemoteConfig.getInstance().getString("fan_native_ad_id_in_app")
                val nativeAd =
                    NativeAd(fragment.requireActivity(), adId)

                nativeAd.loadAd(
                    nativeAd.buildLoadAdConfig().withAdListener(adRenderer).build()
                )

                val preferences = fragment.requireActivity().getSharedPreferences(
                    "tiktok-downloader-fb-ig",
                    Context.MODE_PRIVATE
                )

                // The timestamp is written as soon as loadAd is called, so a load that fails still
                // starts a new interval.
                preferences
                    .edit()
                    .putLong("last_time_refresh_native_ad", System.currentTimeMillis())
                    .apply()
            }
        } ?: throw NullPointerException()
    }
}
