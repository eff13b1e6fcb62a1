/*
 * Shows one MediaItem, passed under the extra "tiktok_item_key", full screen. Glide loads its
 * localUri into a zoomable PhotoView, the toolbar's navigation button closes the screen, and the
 * share button sends the file through a chooser.
 */
package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import java.io.File
import androidx.appcompat.widget.Toolbar
import app.media.database.MediaItem
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.R

class ImageViewerActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_image_viewer)

    // Without the extra, the activity finishes and returns before any view is wired up.
    val item = intent.getParcelableExtra<MediaItem>("tiktok_item_key") ?: run {
      finish()
      return
    }
    findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener { finish() }

    Glide.with(this).load(item.localUri).into(findViewById<PhotoView>(R.id.photoView))
    findViewById<ImageButton>(R.id.btnShare)?.setOnClickListener { shareImage(item) }
  }

  private fun shareImage(item: MediaItem) {
    val intentBuilder = ShareCompat.IntentBuilder.from(this)
    intentBuilder.setType("image/*")
    // localUri is used as a file path. FileProvider turns it into a content URI under the
    // authority packageName + ".provider", and it throws IllegalArgumentException if the file lies
    // outside that provider's configured paths.
    intentBuilder.addStream(FileProvider.getUriForFile(this, "$packageName.provider", File(item.localUri)))
    startActivity(Intent.createChooser(intentBuilder.intent, "Share"))
  }
}
