/*
 * Shows a dialog where the user picks between the public Downloads folder and a second storage
 * volume, with free space shown for each. onCreateDialog inflates the layout itself, keeps it in
 * rootView and calls onViewCreated by hand. onViewCreated loads the preferences, fills in the two
 * rows and wires their clicks. Because getView returns rootView, the Done handler can find the
 * radio buttons with requireView. Tapping Done stores whether the second volume was chosen under
 * "save_file_to_sdcard" and then calls onSaved.
 */
package e.a.a.a.a.settings

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Point
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.text.format.Formatter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import timber.log.Timber
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.R

class DownloadLocationFragment : DialogFragment() {
    /**
     * Holds the layout placed in the dialog; getView returns it, so requireView resolves to this
     * view and not to the one from onCreateView.
     */
    var rootView: View? = null
    /**
     * Assigned in onViewCreated; the Done handler reads it, which works because onCreateDialog
     * runs onViewCreated before the dialog can be shown.
     */
    lateinit var prefs: SharedPreferences
    /**
     * Defaults to a callback that does nothing, so Done works even when no caller sets one.
     */
    var onSaved: () -> Unit = NoOpCallback

    override fun getView(): View? {
        return rootView
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireContext(), theme)
        val inflater = LayoutInflater.from(requireContext())

        // The null parent is why the InflateParams lint warning is suppressed; the builder
        // supplies the parent later.
        rootView = inflater.inflate(R.layout.fragment_set_download_location, null, false)
        if (rootView != null)
        {
            // Called by hand because this view goes into the dialog builder and is not returned
            // from onCreateView.
            onViewCreated(rootView!!, savedInstanceState)
        }

        builder
            .setView(rootView)
            .setTitle(getString(R.string.download_location))
            .setPositiveButton("Done") { dialog, _ ->
                val radioButton2 = requireView().findViewById<RadioButton>(R.id.radioButton2)
                // A checked second button means save to the second volume; an unchecked one stores
                // false, which means Downloads.
                val value = radioButton2.isChecked
                prefs.edit {
                    putBoolean("save_file_to_sdcard", value)
                }
                onSaved()
            }
            .setCancelable(false)

        return builder.create()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This inflates a separate copy of the layout; the overridden getView does not return it.
        return inflater.inflate(R.layout.fragment_set_download_location, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        // The width and height set here are applied before super.onStart, which shows the dialog.
        val window: Window = dialog!!.window!!
        // Match the dialog width to the screen width
        var size = Point()
        window.windowManager.defaultDisplay.getSize(size)
        Timber.d("Width: ${size.x}")
        // The width equals the display width, for example 1080 px on a 1080 px wide display, and
        // the height wraps the content.
        window.setLayout(size.x * 1, WindowManager.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.CENTER)
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Missing keys read as false, so Downloads is preselected until a choice has been saved.
        prefs = requireActivity().getSharedPreferences("tiktok-downloader-fb-ig", Context.MODE_PRIVATE)
        val saveFileToSdcard = prefs.getBoolean("save_file_to_sdcard", false)

        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        Timber.d("Download folder path: ${path.absolutePath}")
        // availableBytes is the space usable by the app on that volume; Formatter turns it into a
        // readable size.
        val downloadFreeBytes = StatFs(path.absolutePath).availableBytes
        val downloadFreeSize = Formatter.formatFileSize(requireActivity(), downloadFreeBytes) + " available"
        val tvDownloadStats = view.findViewById<TextView>(R.id.tvDownloadStats)
        tvDownloadStats.text = downloadFreeSize
        val state = Environment.getExternalStorageState()
        // Read-only media is also treated as present, so its free space is still shown.
        if (state in setOf(Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY)) {
            // The media is mounted, possibly read-only
            val externalStorageVolumes: Array<out File> =
                ContextCompat.getExternalFilesDirs(requireContext(), null)
            // The second one should be the external storage (SD card of sort)
            if (externalStorageVolumes.size > 1)
            {
                val primaryExternalStorage = externalStorageVolumes[1]
                val freeBytes = StatFs(primaryExternalStorage.absolutePath).availableBytes
                val size = Formatter.formatFileSize(requireActivity(), freeBytes) + " available"
                val tvSdCardStats = view.findViewById<TextView>(R.id.tvSdCardStats)
                tvSdCardStats.text = size

                view.findViewById<ConstraintLayout>(R.id.sdCardRadio)?.apply {
                    visibility = View.VISIBLE
                }
                view.findViewById<RadioButton>(R.id.radioButton2)?.apply {
                    // The two buttons are set opposite to each other from the saved value, so
                    // exactly one starts checked.
                    isChecked = saveFileToSdcard
                }
                view.findViewById<RadioButton>(R.id.radioButton)?.apply {
                    isChecked = !saveFileToSdcard
                }
            }
            else
            {
                // With no second volume the choice is forced to Downloads and the row is disabled,
                // so touches on it do not run its click listener.
                view.findViewById<RadioButton>(R.id.radioButton)?.apply {
                    isChecked = true
                }
                view.findViewById<RadioButton>(R.id.radioButton2)?.apply {
                    isChecked = false
                }
                view.findViewById<TextView>(R.id.tvSdCardStats)?.apply {
                    text = getString(R.string.unmounted)
                }
                view.findViewById<ConstraintLayout>(R.id.sdCardRadio)?.apply {
                    isEnabled = false
                }
            }
        }
        else
        {
            // Same fallback as above when external storage is not mounted at all.
            view.findViewById<RadioButton>(R.id.radioButton)?.apply {
                isChecked = true
            }
            view.findViewById<RadioButton>(R.id.radioButton2)?.apply {
                isChecked = false
            }
            view.findViewById<TextView>(R.id.tvSdCardStats)?.apply {
                text = getString(R.string.unmounted)
            }
            view.findViewById<ConstraintLayout>(R.id.sdCardRadio)?.apply {
                isEnabled = false
            }
        }
        // The two row listeners make the rows act as one radio group: a tap checks its own button
        // and unchecks the other. They change only the UI; the preference is written on Done.
        view.findViewById<ConstraintLayout>(R.id.downloadRadio)?.apply {
            setOnClickListener {
                view.findViewById<RadioButton>(R.id.radioButton)?.apply {
                    isChecked = true
                }
                view.findViewById<RadioButton>(R.id.radioButton2)?.apply {
                    isChecked = false
                }
            }
        }
        view.findViewById<ConstraintLayout>(R.id.sdCardRadio)?.apply {
            setOnClickListener {
                view.findViewById<RadioButton>(R.id.radioButton)?.apply {
                    isChecked = false
                }
                view.findViewById<RadioButton>(R.id.radioButton2)?.apply {
                    isChecked = true
                }
            }
        }

        // Remember that the dialog has been shown
        prefs.edit {
            // Written every time the view is set up, whether or not Done is pressed later.
            putBoolean("shown_set_download_location", true)
        }

    }

    /**
     * A function object with an empty invoke, used as the default for onSaved.
     */
    private object NoOpCallback : (() -> Unit) {
        override fun invoke() {
        }

    }
}
