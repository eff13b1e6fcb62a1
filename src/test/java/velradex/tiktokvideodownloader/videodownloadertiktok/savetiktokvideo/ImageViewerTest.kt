package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo

import android.content.Intent
import android.graphics.*
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.view.View
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.download.viewmodel.MainViewModel
import app.media.loader.ContentUriLoader
import app.util.getStorageDir
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.io.OutputStream
import java.util.concurrent.Executors
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.activity.*

@RunWith(RobolectricTestRunner::class)
class ImageViewerTest {
  // statics outlive a test; Robolectric's Download folder is outside external storage
  @Before fun shareableDownloads() =
    ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
  // Restores shared statics, the database and preferences after each test.
  @After fun tearDown() = TestSupport.reset()
  private val app get() = TestSupport.app

  // Encodes an 8 by 6 bitmap filled with red as PNG, so any pixel checked must read as red.
  private fun png(out: OutputStream) =
    Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, out)

  @Test fun aThumbnailOpenedFromDownloadsShowsAndShares() {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigation_downloads
    val file = File(getStorageDir(app), "cover.png").apply { outputStream().use(::png) }
    ViewModelProvider(main).get(MainViewModel::class.java).saveToDatabase("u", "i", file.name, "Thumbnail", file.path)
    val list = main.findViewById<RecyclerView>(R.id.recyclerView)
    // 900 OR'ed with EXACTLY equals makeMeasureSpec(900, EXACTLY), because the mode occupies the
    // high bits.
    val spec = 900 or View.MeasureSpec.EXACTLY
    // Measure and layout run inside the wait, since the row appears in the list asynchronously.
    TestSupport.waitFor { list.measure(spec, spec); list.layout(0, 0, 900, 900); list.childCount == 1 }
    list.getChildAt(0).performClick()
    val viewer = Robolectric.buildActivity(ImageViewerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    val photo = viewer.findViewById<PhotoView>(R.id.photoView)
    TestSupport.waitFor { photo.drawable != null }
    assertEquals(Color.RED, (photo.drawable as BitmapDrawable).bitmap.getPixel(0, 0))
    viewer.findViewById<View>(R.id.btnShare).performClick()
    val send = shadowOf(viewer).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    assertEquals("image/*", send.type)
    assertEquals(FileProvider.getUriForFile(app, "${app.packageName}.provider", file), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
  }

  // Built with no item extra, the viewer finishes itself during setup.
  @Test fun withoutAnItemTheViewerFinishes() =
    assertTrue(Robolectric.buildActivity(ImageViewerActivity::class.java).setup().get().isFinishing)

  // Serves PNG bytes for a content URI through the shadow content resolver. Glide's first model
  // loader for that URI must be ContentUriLoader.
  @Test fun aContentUriLoadsThroughTheModulesLoader() {
    val uri = Uri.parse("content://media.test/cover")
    val bytes = java.io.ByteArrayOutputStream().also(::png).toByteArray()
    shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { bytes.inputStream() }
    assertTrue(Glide.get(app).registry.getModelLoaders(uri).first() is ContentUriLoader)
    // Glide's submit().get() must not be called on the main thread, so the load runs on a separate
    // executor and the test waits for it.
    val bitmap = Executors.newSingleThreadExecutor().submit<Bitmap> { Glide.with(app).asBitmap().load(uri).submit().get() }.get()
    // (7, 5) is the bottom-right pixel of the 8 by 6 image.
    assertEquals(Color.RED, bitmap.getPixel(7, 5))
  }
}
