/*
 * Lets the user paste or type a video link, fetches that video's details through the shared
 * MainViewModel, shows them in a card and starts a download of the chosen media. Control enters
 * through the paste and download buttons, or through a clipboard check each time the view resumes,
 * and reaches fetchVideoInfo. That method validates the text, shows a shimmer placeholder and
 * calls viewModel.getVideoInfo. Its success callback fills the card and attaches listener objects
 * to the download buttons, and those listeners call back through the companion accessors.
 * downloadMediaFile checks storage permission and a one-time download-location dialog, then counts
 * the download, may offer a rating dialog and hands url and fileName to viewModel.beginDownload.
 */
package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.fragment

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import androidx.transition.TransitionManager

import com.bumptech.glide.Glide
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.transition.MaterialFadeThrough
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.coroutines.delay

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

import java.util.concurrent.TimeUnit

import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.R
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.activity.MainActivity

import app.ui.pastelink.DownloadOptionClickListener

import app.logging.showLog
import app.ui.pastelink.CardInfoClickListener
import app.ui.pastelink.NativeAdLoader
import app.rateus.RateUsFragment
import e.a.a.a.a.settings.DownloadLocationFragment
import app.video.saver.core.util.DownloadStats
import app.video.saver.core.util.RatingCallback
import app.video.saver.core.util.isVideoUrl
import app.video.saver.core.util.logEvent
import app.video.saver.core.util.showToastExt
import app.download.viewmodel.MainViewModel

/**
 * Registers itself on the view's lifecycle, not the fragment's, so onResumeEvent and onPauseEvent
 * follow each view instance and stop when that view is destroyed.
 */
class PasteLinkFragment : Fragment(), LifecycleObserver {
    /**
     * Set once in onCreate. It stays null if the fragment had no context then, and in that case
     * pasteLinkFromClipboard silently does nothing.
     */
    private var clipboardManager: ClipboardManager? = null
    /**
     * Text of the last clipboard link that was pasted. It starts empty and lets the automatic
     * paste on every resume skip a link it has already fetched.
     */
    private var lastUrl: String = ""
    /**
     * activityViewModels gives this fragment the same MainViewModel instance as the host activity
     * and any sibling fragment that asks for it.
     */
    val viewModel: MainViewModel by activityViewModels()
    /**
     * A single transition shared by every animated visibility change in this class; each use
     * resets its duration to 250 ms before passing it on.
     */
    private val fadeTransition = MaterialFadeThrough()
    val transition get() = fadeTransition
    /**
     * Public and not assigned anywhere in this class; downloadMediaFile passes url and fileName,
     * as they stand at that moment, straight to viewModel.beginDownload.
     */
    var url: String = ""
    /**
     * Name of media (video or image) file.
     */
    var fileName: String = ""

    /**
     * Maps a view id to the view found for it, or to null. It is created on first lookup and
     * cleared in onDestroyView, so a recreated view hierarchy is never served views from the old
     * one.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * View cache pattern implementation, making future calls to find view to O(1) complexity
     * @return View found, otherwise null
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedViewById(id: Int): T? {
        if (viewCache == null) viewCache = hashMapOf()
        var cachedView = viewCache!![id]
        if (cachedView == null) {
            // view is null before onCreateView returns and after the view is destroyed, so nothing
            // is cached in those windows.
            val rootView = view ?: return null
            cachedView = rootView.findViewById<View>(id)
            viewCache!![id] = cachedView
        }
        return cachedView as T?
    }

    /**
     * Each new view gets a fresh viewLifecycleOwner, so the observer is added once for every view
     * created, which keeps the resume handlers working after the view is recreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewLifecycleOwner.lifecycle.addObserver(this)
        return inflater.inflate(R.layout.fragment_paste_link, container, false)
    }

    /**
     * The cache is cleared after super so the next view's lookups start empty instead of returning
     * detached views.
     */
    override fun onDestroyView() {
        viewLifecycleOwner.lifecycle.removeObserver(this)
        super.onDestroyView()
        viewCache?.clear()
    }

    /**
     * The clipboard service is fetched once and kept for the fragment's whole lifetime, across
     * view recreations.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        clipboardManager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
    }

    /**
     * Passing results to EasyPermissions lets it re-run the method annotated with the matching
     * request code, here downloadMediaFile for 2001, once the permissions are granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Validates the link field and, only when it is accepted, shows the loading state and asks the
     * view model for the video's details. Because both callbacks can arrive after the user has
     * left, each one checks isAdded before touching preferences and checks view before touching
     * any widget.
     */
    private fun fetchVideoInfo() {
        val url = findCachedViewById<TextInputEditText>(R.id.tfLink)!!.text
        var isUrlValid = false
        // Check if the url is valid or not
        if (url != null) {
            // Empty input only shows an error on the input layout; isUrlValid stays false, so no
            // request is made.
            if (url.isEmpty()) {
                findCachedViewById<TextInputLayout>(R.id.tfLinkInputLayout)!!.error =
                    getString(R.string.video_url_must_not_be_empty)
            } else {
                // An empty string clears any earlier error. Whether the link is supported is
                // decided only by isVideoUrl, the same check afterTextChanged uses for the text
                // colour.
                findCachedViewById<TextInputLayout>(R.id.tfLinkInputLayout)!!.error = ""
                isUrlValid = url.toString().isVideoUrl()
                if (isUrlValid) {
                    // URL is valid
                    findCachedViewById<TextInputEditText>(R.id.tfLink)!!.setTextColor(Color.WHITE)
                } else {
                    // URL is not valid
                    showToastExt("URL is not supported!")
                    findCachedViewById<TextInputEditText>(R.id.tfLink)!!.setTextColor(Color.RED)
                }
            }
        }
        // URL must not be empty and successfully update UI before handling logic
        if (isUrlValid) {
            // Swaps the card for the shimmer placeholder. An already running shimmer is shown
            // again with showShimmer(true); otherwise startShimmer begins the animation.
            TransitionManager.beginDelayedTransition(
                findCachedViewById<ScrollView>(R.id.rootLayout)!!,
                fadeTransition.setDuration(250L)
            )
            findCachedViewById<ShimmerFrameLayout>(R.id.layoutShimmer)?.visibility = View.VISIBLE
            findCachedViewById<ConstraintLayout>(R.id.tiktokVideoInfo)?.visibility = View.GONE
            findCachedViewById<ShimmerFrameLayout>(R.id.layoutShimmer)!!.run {
                if (isShimmerStarted) {
                    showShimmer(true)
                } else {
                    startShimmer()
                }
            }

            // Reads the field again instead of the local url, so the request uses the text as it
            // is at call time.
            viewModel.getVideoInfo(videoUrl = findCachedViewById<TextInputEditText>(R.id.tfLink)!!.text.toString(),
                onSuccess = { pageProps ->
                    pageProps.run {
                        // Only save to local preference when value ADDED to fragment
                        if (isAdded && activity != null) {
                            // Count successful link retrievals
                            val preferences = requireActivity().getSharedPreferences(
                                "tiktok-downloader-fb-ig",
                                Context.MODE_PRIVATE
                            )
                            // Success counter in the shared preferences file; for example, a
                            // stored 4 becomes 5. Unlike the view updates that follow, it is
                            // counted even when the view has already gone.
                            val extractedSuccessfully =
                                preferences.getLong("extracted_successfully", 0)
                            preferences.edit {
                                this.putLong(
                                    "extracted_successfully",
                                    extractedSuccessfully + 1
                                )
                            }
                        }
                        // The view is gone when the user left the page before the answer came
                        if (view == null) return@run

                        // Load video information
                        TransitionManager.beginDelayedTransition(
                            findCachedViewById<ScrollView>(R.id.rootLayout)!!,
                            fadeTransition.setDuration(250L)
                        )
                        // The shimmer is hidden here, and again by hideShimmer after the run
                        // block. That later call also stops its animation and re-enables the
                        // buttons.
                        findCachedViewById<ShimmerFrameLayout>(R.id.layoutShimmer)?.visibility = View.GONE
                        findCachedViewById<ConstraintLayout>(R.id.tiktokVideoInfo)?.visibility = View.VISIBLE

                        // Glide.with(this fragment) ties both image loads to the fragment's
                        // lifecycle. The thumbnail uses the first cover entry and the avatar the
                        // first avatarThumb entry.
                        Glide.with(this@PasteLinkFragment)
                            .load(itemModule.video.cover[0])
                            .into(findCachedViewById<ImageView>(R.id.ivThumbnail)!!)
                        Glide.with(this@PasteLinkFragment)
                            .load(authorStats.author.avatarThumb[0])
                            .into(findCachedViewById<CircleImageView>(R.id.ivAvatarOwner)!!)
                        findCachedViewById<TextView>(R.id.tvOwnerName)?.text =
                            authorStats.author.nickname
                        findCachedViewById<TextView>(R.id.tvDesc)?.text = itemModule.video.description

                        // The no-watermark button gets a CardInfoClickListener built from this
                        // fragment and the returned page data.
                        findCachedViewById<Button>(R.id.btnDownloadVideoNoWatermark)
                            ?.setOnClickListener(CardInfoClickListener(this@PasteLinkFragment, this))

                        // These two buttons are enabled only when their address lists are
                        // non-empty, but all three are made visible below regardless. A video with
                        // no cover therefore shows a disabled thumbnail button.
                        findCachedViewById<MaterialButton>(R.id.btnDownloadVideo)?.isEnabled =
                            itemModule.video.playAddr.isNotEmpty()
                        findCachedViewById<MaterialButton>(R.id.btnDownloadThumbnail)?.isEnabled =
                            itemModule.video.cover.isNotEmpty()

                        findCachedViewById<MaterialButton>(R.id.btnDownloadVideo)?.visibility =
                            View.VISIBLE
                        findCachedViewById<Button>(R.id.btnDownloadVideoNoWatermark)?.visibility =
                            View.VISIBLE
                        findCachedViewById<MaterialButton>(R.id.btnDownloadThumbnail)?.visibility =
                            View.VISIBLE

                        // The video and thumbnail buttons share one listener class and are told
                        // apart only by the number passed to it: 0 from the video button and 1
                        // from the thumbnail button.
                        findCachedViewById<MaterialButton>(R.id.btnDownloadVideo)
                            ?.setOnClickListener(
                                DownloadOptionClickListener(
                                    0,
                                    this@PasteLinkFragment,
                                    this
                                )
                            )
                        findCachedViewById<MaterialButton>(R.id.btnDownloadThumbnail)
                            ?.setOnClickListener(
                                DownloadOptionClickListener(
                                    1,
                                    this@PasteLinkFragment,
                                    this
                                )
                            )
                    }
                    hideShimmer()
                },
                onError = { error ->
                    // Only save to local preference when value ADDED to fragment
                    if (isAdded && activity != null) {
                        // Count failed link retrievals
                        val preferences = requireActivity().getSharedPreferences(
                            "tiktok-downloader-fb-ig",
                            Context.MODE_PRIVATE
                        )
                        // Failure counter, kept in the same preferences file and incremented the
                        // same way as extracted_successfully.
                        val extractedFailed =
                            preferences.getLong("extracted_failed", 0)
                        preferences.edit {
                            this.putLong(
                                "extracted_failed",
                                extractedFailed + 1
                            )
                        }
                    }
                    if (view == null) return@getVideoInfo

                    TransitionManager.beginDelayedTransition(
                        findCachedViewById<ScrollView>(R.id.rootLayout)!!,
                        fadeTransition.setDuration(250L)
                    )
                    hideShimmer()
                    showToastExt(getString(R.string.something_went_wrong))
                })
        }
    }

    /**
     * Ends the loading state: stops and hides the shimmer and re-enables the paste and download
     * buttons. It runs on both success and failure.
     */
    private fun hideShimmer() {
        findCachedViewById<ShimmerFrameLayout>(R.id.layoutShimmer)?.stopShimmer()
        findCachedViewById<ShimmerFrameLayout>(R.id.layoutShimmer)?.visibility = View.GONE
        findCachedViewById<MaterialButton>(R.id.btnPasteLink)?.isEnabled = true
        findCachedViewById<MaterialButton>(R.id.btnDownload)?.isEnabled = true
    }

    /**
     * Looks only at the first clip item. It must be non-empty, pass URLUtil.isValidUrl and differ
     * from lastUrl. For example, copying one link and resuming twice fetches it only once. setText
     * fires afterTextChanged, which colours the text before fetchVideoInfo validates it again.
     */
    private fun pasteLinkFromClipboard() {
        // Handle clipboard logic
        "Paste link".showLog()
        val clipData = clipboardManager?.primaryClip
        if (clipData != null && clipData.itemCount > 0) {
            val item = clipData.getItemAt(0)
            if (item != null && !item.text.isNullOrEmpty() && URLUtil.isValidUrl(item.text.toString())
                && !item.text.toString().contentEquals(lastUrl)
            ) {
                lastUrl = item.text.toString()
                findCachedViewById<TextInputEditText>(R.id.tfLink)!!.setText(item.text)

                fetchVideoInfo()
            }
        }
    }

    /**
     * Swaps the three download option buttons for the progress text, progress bar, delete and
     * pause controls; open stays hidden. Other classes reach it through accessShowProgress.
     */
    fun showDownloadingState() {
        TransitionManager.beginDelayedTransition(
            findCachedViewById<ScrollView>(R.id.rootLayout)!!,
            fadeTransition.setDuration(250L)
        )
        findCachedViewById<Button>(R.id.btnDownloadVideoNoWatermark)?.visibility = View.GONE
        findCachedViewById<MaterialButton>(R.id.btnDownloadVideo)?.visibility = View.GONE
        findCachedViewById<MaterialButton>(R.id.btnDownloadThumbnail)?.visibility = View.GONE

        findCachedViewById<TextView>(R.id.tvDownloadProgress)?.visibility = View.VISIBLE
        findCachedViewById<ProgressBar>(R.id.downloadProgress)?.visibility = View.VISIBLE
        findCachedViewById<MaterialButton>(R.id.btnDelete)?.visibility = View.VISIBLE
        findCachedViewById<Button>(R.id.btnPause)?.visibility = View.VISIBLE
        findCachedViewById<MaterialButton>(R.id.btnOpen)?.visibility = View.GONE
    }

    /**
     * Reverses showDownloadingState, and also hides the open button. Other classes reach it
     * through accessOnMediaDeleted.
     */
    fun showDownloadOptions() {
        TransitionManager.beginDelayedTransition(
            findCachedViewById<ScrollView>(R.id.rootLayout)!!,
            fadeTransition.setDuration(250L)
        )
        findCachedViewById<Button>(R.id.btnDownloadVideoNoWatermark)?.visibility = View.VISIBLE
        findCachedViewById<MaterialButton>(R.id.btnDownloadVideo)?.visibility = View.VISIBLE
        findCachedViewById<MaterialButton>(R.id.btnDownloadThumbnail)?.visibility = View.VISIBLE

        findCachedViewById<TextView>(R.id.tvDownloadProgress)?.visibility = View.GONE
        findCachedViewById<ProgressBar>(R.id.downloadProgress)?.visibility = View.GONE
        findCachedViewById<MaterialButton>(R.id.btnDelete)?.visibility = View.GONE
        findCachedViewById<Button>(R.id.btnPause)?.visibility = View.GONE
        findCachedViewById<MaterialButton>(R.id.btnOpen)?.visibility = View.GONE
    }

    /**
     * Runs for every new view, so the button listeners and the text watcher are attached again
     * after each view recreation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        findCachedViewById<MaterialButton>(R.id.btnPasteLink)
            ?.setOnClickListener { pasteLinkFromClipboard() }
        findCachedViewById<MaterialButton>(R.id.btnDownload)
            ?.setOnClickListener { fetchVideoInfo() }

        findCachedViewById<TextInputEditText>(R.id.tfLink)
            ?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Colours the text on every edit, white when isVideoUrl accepts it and red
                // otherwise, so an unsupported link turns red before any request is made.
                override fun afterTextChanged(s: Editable?) {
                    // Check if valid to change color text, valid: white, invalid: red
                    if (s.toString().isVideoUrl()) {
                        findCachedViewById<TextInputEditText>(R.id.tfLink)!!.setTextColor(Color.WHITE)
                    } else {
                        findCachedViewById<TextInputEditText>(R.id.tfLink)!!.setTextColor(Color.RED)
                    }
                }
            })
    }

    /**
     * Start downloading the file (video or image).
     */
    @AfterPermissionGranted(2001)
    private fun downloadMediaFile() {
        // Hide soft keyboard
        activity?.run {
            // Hides the soft keyboard using the fragment view's window token before any permission
            // or dialog step begins.
            val rootView = this@PasteLinkFragment.view!!
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                rootView.windowToken,
                0
            )
        }
        // Both storage permissions are required. Otherwise they are requested with code 2001, and
        // when they are granted EasyPermissions calls this method again from the start.
        if (EasyPermissions.hasPermissions(
                requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            // Permission has been granted
            val isShownSetDownloadLocation =
                requireActivity().getSharedPreferences("tiktok-downloader-fb-ig", Context.MODE_PRIVATE)
                    .getBoolean("shown_set_download_location", false)
            // On the first download, shows DownloadLocationFragment and returns without
            // downloading. Its onSaved callback re-enters this method, which gets past this point
            // only once shown_set_download_location reads true.
            if (!isShownSetDownloadLocation) {
                val dialog = DownloadLocationFragment().apply {
                    onSaved = { downloadMediaFile() }
                }
                dialog.show(childFragmentManager, "DownloadLocationDialogFragment")
                return
            }
            (activity as MainActivity?)?.let { mainActivity ->
                (mainActivity.findViewById<View>(R.id.bottomNavigation) as BottomNavigationView?)
                    ?.getOrCreateBadge(R.id.navigation_downloads)
                    ?.run {
                        // Puts a red badge at the top-end corner of the downloads tab in the
                        // bottom navigation. This is skipped silently if the activity is not a
                        // MainActivity or the view is not found.
                        backgroundColor = ContextCompat.getColor(mainActivity, R.color.red)
                        badgeGravity = BadgeDrawable.TOP_END
                        setVisible(true, false)
                    }
            }
            // Sets the progress label text ahead of the download; the label itself becomes visible
            // through showDownloadingState.
            findCachedViewById<TextView>(R.id.tvDownloadProgress)?.text = getString(R.string.downlading)

            // Count downloads
            val preferences = requireActivity().getSharedPreferences(
                "tiktok-downloader-fb-ig",
                Context.MODE_PRIVATE
            )
            // download_count is incremented on every download that passes the permission and
            // location checks; for example, a stored 9 becomes 10.
            val downloadCount = preferences.getLong("download_count", 0)
            preferences.edit {
                this.putLong(
                    "download_count",
                    downloadCount + 1
                )
            }

            // Read once here for the first_time_download event further down, which is logged only
            // when this returns 0.
            val downloadTime = DownloadStats.getDownloadTime(requireActivity())

            // Offer the rating dialog at the remote-configured interval, unless already rated or feedback was sent within a week
            val currentContext = requireContext()
            val fragmentManager = childFragmentManager
            val ratingPreferences =
                currentContext.getSharedPreferences("tiktok-downloader-fb-ig", Context.MODE_PRIVATE)
            // Read a second time through the current context for the rating check below.
            val ratingDownloadTime = DownloadStats.getDownloadTime(currentContext)
            val ratingInterval =
                FirebaseRemoteConfig.getInstance().getLong("rating_dialog_after_open_times")
            val feedbackSentTime = ratingPreferences.getLong("feedback_sent_time", -1L)
            // With an interval of 5, the dialog is offered at download times 5, 10, 15 and so on.
            // It is skipped once the 4-star flag is set and within 7 days (604,800,000 ms) of
            // feedback_sent_time. The default of -1 makes the elapsed time exceed a week whenever
            // feedback was never sent.
            if (ratingDownloadTime > 0L && ratingDownloadTime % ratingInterval == 0L
                && !ratingPreferences.getBoolean("rated_us_more_than_4_stars", false)
                && System.currentTimeMillis() - feedbackSentTime >= TimeUnit.MILLISECONDS.convert(7L, TimeUnit.DAYS)
            ) {
                val rateUsDialog = RateUsFragment(RatingCallback(currentContext, ratingPreferences))
                // show can throw, for example if the fragment's state has already been saved. The
                // exception is printed and recorded in Crashlytics, and the download still goes
                // ahead.
                try {
                    rateUsDialog.show(fragmentManager, "RateUsBottomSheetFragment")
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }

            if (downloadTime == 0L) {
                logEvent("first_time_download")
            }

            // Logged on every download. After it, the download starts in the view model with url,
            // fileName and a PasteLinkDownloadListener bound to this fragment.
            logEvent("download_count")

            // Start download
            viewModel.beginDownload(
                url, fileName,
                PasteLinkDownloadListener(this)
            )
        } else {
            // Request read and write external storage permission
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
     * Runs on each resume of the view. It loads a native ad within the view's scope. Then, on the
     * fragment's own scope, it waits 500 ms and auto-pastes from the clipboard unless a fetch is
     * showing the shimmer. Five seconds later it reports the screen to Firebase Analytics, but
     * only if the fragment is still resumed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResumeEvent() {
        "onResumeEvent: ${viewLifecycleOwner.lifecycle.currentState}".showLog()

        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            NativeAdLoader(this@PasteLinkFragment).load()
        }

        lifecycleScope.launchWhenResumed {
            delay(500L)
            if (findCachedViewById<ShimmerFrameLayout>(R.id.layoutShimmer)!!.visibility != View.VISIBLE) {
                pasteLinkFromClipboard()
            }

            delay(5_000)
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                "Log event open: PasteLinkFragment".showLog()
                Firebase.analytics.setCurrentScreen(requireActivity(), "PasteLinkFragment", null)
            }
        }
    }

    /**
     * Only logs the view lifecycle state; pausing launches no work here, and the launchWhenResumed
     * blocks above suspend on their own while paused.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPauseEvent() {
        "onPauseEvent: ${viewLifecycleOwner.lifecycle.currentState}".showLog()
    }

    /**
     * Bridges that give listener classes outside this fragment access to its private methods and
     * to its view model, without making those members public.
     */
    companion object {
        fun onPrimaryButtonClick(fragment: PasteLinkFragment) = fragment.pasteLinkFromClipboard()

        fun onSecondaryButtonClick(fragment: PasteLinkFragment) = fragment.fetchVideoInfo()

        fun accessShowProgress(fragment: PasteLinkFragment) = fragment.showDownloadingState()

        fun accessOnDownloadStarted(fragment: PasteLinkFragment) = fragment.downloadMediaFile()

        fun accessMediaViewModel(fragment: PasteLinkFragment) = fragment.viewModel

        fun accessOnMediaDeleted(fragment: PasteLinkFragment) = fragment.showDownloadOptions()
    }
}
