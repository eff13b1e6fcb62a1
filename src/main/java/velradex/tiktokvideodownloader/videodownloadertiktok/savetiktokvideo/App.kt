/*
 * Sets up process-wide services when the application starts. It enables vector resources, starts
 * Firebase with crash reporting and remote config, and initializes Audience Network. Only when
 * that initialization succeeds does it build and load an interstitial ad whose placement id is
 * read from remote config. A coroutine on the main thread waits two seconds and then preloads a
 * native ad through NativeAdManager. onTerminate cancels that coroutine's job and destroys the
 * interstitial.
 */
package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import app.ads.InterstitialAdManager
import app.ads.NativeAdManager
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.NativeAd
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.R

class App : Application() {
    /**
     * Parent of every coroutine launched in scope, so cancelling it in onTerminate also stops a
     * native-ad preload that is still waiting on its delay.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)
    override fun onCreate() {
        super.onCreate()

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        FirebaseApp.initializeApp(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        FirebaseRemoteConfig.getInstance().apply {
            // Until a fetch has been activated, getString returns the values from
            // R.xml.remote_default, so the ad ids read below can be these defaults.
            setDefaultsAsync(R.xml.remote_default)
            fetchAndActivate()
        }

        // Initialize Audience Network SDK first before loading ads
        if (!AudienceNetworkAds.isInitialized(this)) {
            AudienceNetworkAds
                .buildInitSettings(this)
                .withInitListener {
                    // Nothing is created or loaded on a failed initialization, so the manager's
                    // interstitialAd stays whatever it was before.
                    if (it.isSuccess) {
                        InterstitialAdManager.getInstance().apply {
                            prefs =
                                this@App.getSharedPreferences("tiktok-downloader-fb-ig", MODE_PRIVATE)
                            // The id is read when the callback runs, so it is whichever remote
                            // config value is active at that moment.
                            interstitialAd = InterstitialAd(
                                this@App,
                                FirebaseRemoteConfig.getInstance().getString("fan_fullscreen_ad_id")
                            )
                            loadAd()
                        }
                    }
                }
                .initialize()

            AdSettings.addTestDevice("3c82b288-739a-4c73-8475-29c82785640e")
        }

        // Firebase BEGIN
        FirebaseRemoteConfig.getInstance().run {
            setDefaultsAsync(R.xml.remote_default)
            // Limits real fetches to one per 3600 seconds; a fetchAndActivate inside that window
            // is served from the cached values.
            setConfigSettingsAsync(
                remoteConfigSettings { minimumFetchIntervalInSeconds = 3600 }
            )
            fetchAndActivate()
        }
        // Firebase END

        // Added intentional delay before preload next Native Ads
        scope.launch {
            // Waits 2000 ms before creating the native ad, so this load starts after the rest of
            // onCreate has finished.
            delay(2000)

            NativeAdManager.getInstance().apply {
                Timber.d("Native Ads is preloading...")
                val ad = NativeAd(
                    this@App,
                    FirebaseRemoteConfig.getInstance().getString("fan_native_ad_id_exit_app")
                )
                nativeAd = ad
                // Inside apply, loadListener is the manager's own listener, so the load result is
                // reported back to NativeAdManager.
                ad.loadAd(ad.buildLoadAdConfig().withAdListener(loadListener).build())
            }
        }
    }

    override fun onTerminate() {
        // Cancelled before the interstitial is destroyed, so no coroutine from scope can still be
        // pending after the ad is gone.
        job.cancel()
        InterstitialAdManager.getInstance().apply {
            interstitialAd?.destroy()
        }
        super.onTerminate()
    }
}
