/*
 * Hosts a three-page ViewPager2 that only the bottom navigation moves, because swiping is
 * disabled. A page-change callback keeps the selected tab in step with the page and hides the
 * downloads badge when that page opens. The activity observes the view model's selected media list
 * and runs a contextual action mode while anything is selected, offering select all, share and
 * delete. Ending the mode clears the selection, which keeps the two tied together. Permission
 * results are forwarded to EasyPermissions.
 */
package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
import app.media.database.MediaItem
import e.a.a.a.a.pager.VideoPagerAdapter
import app.download.viewmodel.MainViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.BottomNavigationView.OnNavigationItemSelectedListener
import timber.log.Timber
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.R
import java.io.File
import pub.devrel.easypermissions.EasyPermissions

class MainActivity : AppCompatActivity(), OnNavigationItemSelectedListener,
  ActionMode.Callback {
  private val pagerAdapter = VideoPagerAdapter(this)
  private val viewModel by viewModels<MainViewModel>()

  override fun onNavigationItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // Tabs map to fixed page indices: home 0, downloads 1, settings 2. Passing false jumps
      // straight to the page without animation.
      R.id.navigation_home -> findViewById<ViewPager2>(R.id.viewpager)?.setCurrentItem(0, false)
      R.id.navigation_downloads -> findViewById<ViewPager2>(R.id.viewpager)?.setCurrentItem(1, false)
      R.id.navigation_settings -> findViewById<ViewPager2>(R.id.viewpager)?.setCurrentItem(2, false)
    }
    // Returning true lets the bottom navigation mark the tapped item as selected.
    return true
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)

    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    supportActionBar?.title = ""
    findViewById<ViewPager2>(R.id.viewpager)

      ?.apply {
        adapter = pagerAdapter
        // Keeps one page on each side of the current one alive, so on the middle page all three
        // pages stay alive.
        offscreenPageLimit = 1
        isUserInputEnabled = false
        registerOnPageChangeCallback(pageChangeListener)
      }
    findViewById<BottomNavigationView>(R.id.bottomNavigation)
      ?.setOnNavigationItemSelectedListener(this)

    // A size of 0 ends the mode. A size of 1 starts the mode if none is running, and starting it
    // calls onPrepareActionMode, which sets the title. Larger sizes only update the title; for
    // example, going from 1 to 3 items shows "3 Selected".
    viewModel.selectedVideoFiles.observe(this) {
      Timber.d("Selected video: ${it.size}")
      when (it.size) {
        0 -> actionMode?.finish()
        1 -> {
          if (actionMode == null) {
            actionMode = startSupportActionMode(this)
          } else {
            actionMode?.title = "${it.size} Selected"
          }
        }
        else -> actionMode?.title = "${it.size} Selected"
      }
    }
  }

  override fun onDestroy() {
    // Stops the callback from reaching this activity's views after it is destroyed.
    findViewById<ViewPager2>(R.id.viewpager)?.unregisterOnPageChangeCallback(pageChangeListener)
    super.onDestroy()
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray,
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Hands the result to EasyPermissions, with this activity as the receiver it reports to.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
  }

  override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.menu_downloads_action_mode, menu)
    return true
  }

  override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
    // The title reads the selection with !!, so a value must be present when the mode starts; the
    // observer only starts the mode from a list of size 1. Returning false tells the framework the
    // menu was not changed.
    mode?.title = "${viewModel.selectedVideoFiles.value!!.size} Selected"
    return false
  }

  override fun onActionItemClicked(mode: ActionMode?, item: MenuItem): Boolean {
    when (item.itemId) {
      // Copies every entry of videoPages into the selection, or an empty list if there are none;
      // an empty list makes the observer finish the mode.
      R.id.action_select_all -> viewModel.selectedVideoFiles.value = viewModel.videoPages.value?.toMutableList() ?: arrayListOf()
      R.id.action_share -> {
        // Ids of the selected files; the result is not used
        viewModel.selectedVideoFiles.value?.map { file -> file.mediaId }
        // Copies the selection into a separate list before the shared items are built from it.
        val files = ArrayList<MediaItem>().apply {
          addAll(viewModel.selectedVideoFiles.value!!)
        }

        val intentBuilder = ShareCompat.IntentBuilder.from(this)
        intentBuilder.setType("video/*")

        if (files.firstOrNull()?.typeName?.contentEquals("Thumbnail") == true) {
          intentBuilder.setType("image/*")
        }

        files.forEach {
          val fileToShare: File = File(it.localUri)
          // The authority string must match a FileProvider declared for the app, and each localUri
          // must be a path inside that provider's shared paths, or getUriForFile throws.
          val fileUri: Uri = FileProvider.getUriForFile(
            this@MainActivity,
            "velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.provider",
            fileToShare
          )

          intentBuilder.addStream(fileUri)
        }

        startActivity(Intent.createChooser(intentBuilder.intent, "Share"))
        // Finishing the mode runs onDestroyActionMode, which empties the selection.
        mode?.finish()
      }
      R.id.action_delete -> {
        // Asks the view model to delete the selection, then closes the mode, which clears the
        // selection.
        viewModel.deleteSelectedVideo()
        mode?.finish()
      }
    }
    return true
  }

  override fun onDestroyActionMode(mode: ActionMode?) {
    // Runs however the mode ends, whether by an action or by dismissal. It empties the selection
    // and drops the reference, so the next first selection starts a new mode.
    viewModel.selectedVideoFiles.value = arrayListOf()
    actionMode = null
  }

  /**
   * The running contextual mode, or null when none is shown; the observer uses it to decide
   * whether to start a mode or retitle one.
   */
  private var actionMode: ActionMode? = null
  private val pageChangeListener = object : OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
      // Maps the page back to its tab. Any position other than 0 or 1 selects settings.
      findViewById<BottomNavigationView>(R.id.bottomNavigation)?.selectedItemId = when (position) {
        0 -> R.id.navigation_home
        1 -> R.id.navigation_downloads
        else -> R.id.navigation_settings
      }
      when (position) {
        // Opening the downloads page hides the badge on its tab.
        1 -> findViewById<BottomNavigationView>(R.id.bottomNavigation)?.getBadge(R.id.navigation_downloads)?.isVisible =
          false
      }
    }
  }
}
