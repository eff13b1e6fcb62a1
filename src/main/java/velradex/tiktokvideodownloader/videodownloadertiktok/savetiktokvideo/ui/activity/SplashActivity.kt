/*
 * Runs a two-second splash countdown, then either opens the main screen directly or first shows an
 * interstitial ad whose dismissal opens it. The ad is shown only when the shared ad manager holds
 * a loaded ad, the stored free-user flag is true, and enough seconds have passed since the last
 * interstitial, compared with the remotely configured interval. In every other case the main
 * screen opens at once. Cancelling the timer in onDestroy keeps the countdown from firing after
 * the activity is gone.
 */
package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import androidx.appcompat.app.AppCompatActivity
import app.ads.InterstitialAdManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.R

class SplashActivity : AppCompatActivity() {

    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val sharedPref = getSharedPreferences(
            "tiktok-downloader-fb-ig",
            Context.MODE_PRIVATE
        )
        // The total is 2000 ms and ticks come every 500 ms, but onTick does nothing, so only
        // onFinish matters.
        countDownTimer = object : CountDownTimer(2000, 500) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                InterstitialAdManager.getInstance().run {
                    if (interstitialAd != null && interstitialAd!!.isAdLoaded) {
                        // Both the ad path and the skip paths go through this listener, so
                        // MainActivity is started and the splash finished exactly once on each
                        // path.
                        val listener = object : InterstitialAdManager.DismissListener {
                            override fun onDismissed() {
                                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                                finish()
                            }
                        }
                        InterstitialAdManager.getInstance().run {
                            // A missing prefs object makes this false, which takes the early exit
                            // below; that is why prefs can be dereferenced with !! further down.
                            val isFreeUser = prefs?.getBoolean("IS_FREE_USER", true) == true
                            // Paid users or a missing ad: nothing is shown, the main screen opens
                            if (!isFreeUser || interstitialAd == null) {
                                listener.onDismissed()
                                return@run
                            }
                            if (!interstitialAd!!.isAdLoaded) {
                                // A load is requested only when no retry is already pending, and
                                // the user is not held waiting for it.
                                if (!retryPending) {
                                    loadAd()
                                }
                                listener.onDismissed()
                                return@run
                            }
                            // If the timestamp was never written, it defaults to 0, so the elapsed
                            // time equals the current epoch time and the interval check passes.
                            val timePassed =
                                System.currentTimeMillis() - prefs!!.getLong(
                                    "last_time_interstitial_opened",
                                    0L
                                )
                            val timePassedInSeconds = timePassed / 1000
                            // Example: last shown 30 s ago with an interval of 60 gives 30 < 60,
                            // so the ad is skipped.
                            if (timePassedInSeconds < FirebaseRemoteConfig.getInstance()
                                .getLong("full_screen_ad_interval")
                            ) {
                                listener.onDismissed()
                                return@run
                            }
                            // The listener must be set before show() so the manager can route the
                            // dismissal back here.
                            dismissListener = listener
                            interstitialAd?.show()
                        }
                    } else {
                        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                        finish()
                    }
                }
            }
        }
        countDownTimer?.start()
    }

    override fun onDestroy() {
        // Cancelling stops onFinish from starting MainActivity after this activity has been
        // destroyed.
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
