/*
 * Builds a settings screen with buttons that open the store listing, share a store link, compose a
 * feedback email and choose a download location, plus a rating bar that sends high ratings to the
 * store. The fragment observes its own view lifecycle, so each resume rereads the saved location
 * preference and, once storage permissions are held, shows it as formatted text. Both the location
 * refresh and the location dialog check permissions through EasyPermissions. When a request is
 * later granted, the library calls the annotated method whose request code matches. The nested
 * listener maps an integer option to an action and calls back into the fragment for the dialog.
 */
package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.fragment

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.app.ShareCompat
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.willy.ratingbar.ScaleRatingBar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.BuildConfig
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.R
import e.a.a.a.a.settings.DownloadLocationFragment
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.utils.StorageUtils
import app.video.saver.core.util.logEvent
import app.video.saver.core.util.showToastExt

class SettingsFragment: Fragment(), LifecycleObserver {
    /**
     * Assigned in onViewCreated; as a lateinit, reading it earlier throws, so every reader must
     * run after the view exists.
     */
    lateinit var sharedPref:SharedPreferences
    /**
     * Held only in memory on this instance, so a newly created fragment starts at false and may
     * ask once more.
     */
    private var askedForStoragePermission = false
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        // Registering on viewLifecycleOwner rather than the fragment means ON_RESUME only arrives
        // while a view exists, which refreshDownloadLocation needs for findViewById and
        // sharedPref.
        viewLifecycleOwner.lifecycle.addObserver(this)
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onDestroyView() {
        viewLifecycleOwner.lifecycle.removeObserver(this)
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray) {
        // Hands results to EasyPermissions, which, when every permission in a request is granted,
        // invokes the method annotated with the same code (2001 or 3001).
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run before any resume callback reads sharedPref; the view lifecycle reaches RESUMED
        // only after onViewCreated returns.
        sharedPref = requireActivity().getSharedPreferences("tiktok-downloader-fb-ig",Context.MODE_PRIVATE)
        // The integer passed to each listener selects a branch of its when; 0 and 1 both lead to
        // the same store launch.
        view.findViewById<MaterialButton>(R.id.btnMoreApps)?.setOnClickListener(DownloadOptionClickListener(0,this))
        view.findViewById<MaterialButton>(R.id.btnRateUs)?.setOnClickListener(DownloadOptionClickListener(1,this))
        view.findViewById<MaterialButton>(R.id.btnShareWithFriends)?.setOnClickListener(DownloadOptionClickListener(2,this))
        view.findViewById<MaterialButton>(R.id.btnFeedback)?.setOnClickListener(DownloadOptionClickListener(3,this))
        view.findViewById<TextView>(R.id.tvVersion)?.text = "Version: 1.0"
        view.findViewById<ScaleRatingBar>(R.id.scaleRatingBar)?.apply {
            // Every change is logged, including ones not made by the user. For example, a user tap
            // of 3.5 is only logged, while 4.0 also opens the store and records the time.
            setOnRatingChangeListener { _, rating, fromUser ->
                logEvent("rate_us", bundleOf("stars" to rating))
                if (fromUser){
                    if (rating >= 4){ // Rated 4 stars or more
                        try {
                            Intent(Intent.ACTION_VIEW).apply {
                                data = Uri.parse("market://details?id=${BuildConfig.APPLICATION_ID}")
                                // NEW_TASK is set so the store opens in its own task instead of
                                // stacking on this activity.
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            }.also {
                                startActivity(it)
                                // Runs only after startActivity returns, so when no store app
                                // exists the exception skips this and the timestamp stays
                                // unchanged.
                                sharedPref.edit {
                                    putLong("last_rate_this_app", System.currentTimeMillis())
                                }
                            }
                        } catch (e: ActivityNotFoundException) {
                            showToastExt("Couldn't find PlayStore on your device")
                        }
                    }
                }
            }
        }
        view.findViewById<CardView>(R.id.chooseDownloadLocation)?.setOnClickListener(
            DownloadOptionClickListener(4,this)
        )
    }

    companion object{
        // Click handler for the settings buttons; option selects the action
        class DownloadOptionClickListener(private val option:Int, private val fragment: SettingsFragment):
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Any option outside 0..4 matches no branch and the click does nothing.
                when(option){
                    0,1 -> { // open playstore
                        openPlayStore()
                    }
                    2 ->{
                        shareApp()
                    }
                    3 ->{
                        sendFeedback()
                    }
                    4 ->{
                        fragment.showChangeDownloadLocationDialog()
                    }
                }
            }

            private fun shareApp(){
                // ShareCompat builds an ACTION_SEND intent carrying the store web link as plain
                // text.
                val shareIntent = ShareCompat.IntentBuilder.from(fragment.requireActivity()).apply {
                    setType("text/plain")
                    val shareBody = "https://play.google.com/store/apps/details?id=${BuildConfig.APPLICATION_ID}"
                    setText(shareBody)
                }.intent
                // Checking resolveActivity first avoids ActivityNotFoundException; with no handler
                // the tap silently does nothing.
                if (shareIntent.resolveActivity(fragment.requireActivity().packageManager) != null) {
                    fragment.startActivity(shareIntent)
                }
            }

            /**
             * Same launch as the rating bar uses, but it records no timestamp.
             */
            private fun openPlayStore(){
                try {
                    Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("market://details?id=${BuildConfig.APPLICATION_ID}")
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }.also {
                        fragment.startActivity(it)
                    }
                } catch (e: ActivityNotFoundException) {
                    fragment.showToastExt("Couldn't find PlayStore on your device")
                }
            }

            private fun sendFeedback(){
                // ACTION_SENDTO with a bare mailto URI limits handlers to email apps, and the
                // address, subject and body go in extras. The body lists the manufacturer, model,
                // device and SDK level.
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("mailto:")
                    putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
                    putExtra(Intent.EXTRA_SUBJECT, "[Feedback]VelraDex-2020")
                    putExtra(Intent.EXTRA_TEXT, "Device Info:${Build.MANUFACTURER} ${Build.MODEL} ${Build.DEVICE}\n Android version: ${Build.VERSION.SDK_INT}")
                }

                if (intent.resolveActivity(fragment.requireActivity().packageManager) != null) {
                    fragment.startActivity(intent)
                }
            }
        }
    }

    /**
     * Code 2001 ties this method to the request below, so granting storage access reruns it and
     * fills the label without another resume.
     */
    @AfterPermissionGranted(2001)
    private fun refreshDownloadLocation(){
        if (EasyPermissions.hasPermissions(
                requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )) {
            // The preference defaults to false, so an unset value shows the Downloads label. The
            // path text comes from StorageUtils in both cases; only the bold prefix differs.
            val text = if (sharedPref.getBoolean("save_file_to_sdcard", false)){
                "<b>SD Card</b> ${StorageUtils.getDownloadPath(requireActivity())}"
            }else{
                "<b>Downloads</b> ${StorageUtils.getDownloadPath(requireActivity())}"
            }
            // The overload that takes FROM_HTML_MODE_LEGACY exists from API 24 (N); older devices
            // use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                view?.findViewById<TextView>(R.id.tvDownloadLocation)?.text =
                    Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            }else{
                view?.findViewById<TextView>(R.id.tvDownloadLocation)?.text =
                    Html.fromHtml(text)
            }
        } else if (!askedForStoragePermission) {
            // Do not have permissions, request them now, once: a denial is not asked again on every resume
            askedForStoragePermission = true
            EasyPermissions.requestPermissions(
                this,
                "We need read external storage permission to save media files to your phone!",
                2001,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }
    /**
     * Code 3001 makes EasyPermissions reopen the dialog after a grant, so the user need not tap
     * again. Unlike the refresh, this asks on every tap because the user starts it.
     */
    @AfterPermissionGranted(3001)
    private fun showChangeDownloadLocationDialog(){
        if (EasyPermissions.hasPermissions(
                requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )) {
            DownloadLocationFragment().apply {
                // After the dialog saves a choice, the label is rebuilt from the stored
                // preference.
                onSaved = {
                    refreshDownloadLocation()
                }
            }.show(parentFragmentManager, "DownloadLocationDialogFragment")
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(
                this,
                "We need read external storage permission to save media files to your phone!",
                3001,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResumeEvent(){
        // Uses the fragment's lifecycleScope, so the coroutine is cancelled when the fragment is
        // destroyed. Each resume launches a new coroutine.
        lifecycleScope.launch {
            refreshDownloadLocation()
            // Log the screen only if it is still shown after the delay
            delay(5000L)
            // Reads the fragment's lifecycle after the five-second wait. For example, leaving
            // after two seconds drops the state below RESUMED, so no screen is logged for that
            // visit.
            if (lifecycle.currentState == Lifecycle.State.RESUMED){
                timber.log.Timber.d("Log event open: SettingsFragment")
                FirebaseAnalytics.getInstance(FirebaseApp.getInstance().applicationContext).setCurrentScreen(
                    requireActivity(),"SettingsFragment", null)
            }
        }
    }
}
