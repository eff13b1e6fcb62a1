/*
 * Robolectric end-to-end tests of downloading from the paste-link card. A MockWebServer serves a
 * video page, the video bytes and the cover bytes, and each test pastes a link, opens the card and
 * taps a download button. The tests then check the file bytes on disk, the Media row, the
 * preference counters, and the open and delete buttons. A first-time location dialog and a failed
 * download are also covered.
 */
package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.media.database.MediaItem
import app.util.getStorageDir
import com.galrolio.lib_power_video_playuer.PowerVideoPlayerActivity
import com.google.android.material.textfield.TextInputEditText
import e.a.a.a.a.settings.DownloadLocationFragment
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.TestSupport.app
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.TestSupport.idle
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.TestSupport.prefs
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.TestSupport.proxiedServer
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.TestSupport.stopProxied
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.TestSupport.waitFor
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.database.TiktokDatabase
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.activity.MainActivity
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.fragment.PasteLinkFragment

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
  private lateinit var server: MockWebServer
  /**
   * 5000 bytes in the repeating pattern 0..250, so a truncated or reordered copy fails the byte
   * comparison.
   */
  private val videoBytes = ByteArray(5000) { (it % 251).toByte() }
  /**
   * 700 bytes in the pattern 0..12, which differs from the video so the two files cannot be
   * confused.
   */
  private val coverBytes = ByteArray(700) { (it % 13).toByte() }
  private lateinit var activity: MainActivity
  private lateinit var fragment: PasteLinkFragment

  @Before fun setUp() {
    // Maps each request path to a response. Any other path gets null, and the failure test relies
    // on this by pointing playAddr at an unserved path.
    server = proxiedServer { path ->
      when (path) {
        "/@u/video/1" -> MockResponse().setBody(page())
        "/v.mp4" -> MockResponse().setBody(Buffer().write(videoBytes))
        "/cover.jpg" -> MockResponse().setBody(Buffer().write(coverBytes))
        else -> null
      }
    }
    TestSupport.readyToDownload()
  }

  @After fun tearDown() {
    server.stopProxied()
    TestSupport.reset()
  }

  /**
   * page() reads this when the page is requested, so a test can change it after setUp but before
   * openCard.
   */
  private var playPath = "/v.mp4"

  private fun page(): String {
    val play = server.url(playPath)
    val cover = server.url("/cover.jpg")
    // id "42" makes the saved names 42.mp4 and 42.jpg. playAddr and cover are absolute URLs on the
    // mock server.
    val props = """{"itemModule":{"video":{"playAddr":"$play","cover":["$cover"],"description":"d"}},
      "authorStats":{"author":{"nickname":"u","avatarThumb":["$cover"]}},
      "videoData":{"videoData":{"id":"42"}}}"""
    // The page JSON sits in the __NEXT_DATA__ script under props.pageProps, which is the shape
    // PageProps mirrors.
    return """<html><script id="__NEXT_DATA__" type="application/json">{"props":{"pageProps":$props}}</script></html>"""
  }

  /**
   * `!!` fails the test at once when the view is missing, rather than failing later on a null.
   */
  private fun <T : View> view(id: Int): T = fragment.requireView().findViewById(id)!!

  /**
   * Builds main, pastes a link whose path matches the served page route, taps Download, and waits
   * until the card shows and its video button is enabled.
   */
  private fun openCard() {
    activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle()
    fragment = activity.supportFragmentManager.findFragmentByTag("f0") as PasteLinkFragment
    view<TextInputEditText>(R.id.tfLink).setText("http://www.tiktok.com/@u/video/1")
    view<View>(R.id.btnDownload).performClick()
    waitFor { view<View>(R.id.tiktokVideoInfo).visibility == View.VISIBLE && view<View>(R.id.btnDownloadVideo).isEnabled }
  }

  private fun progressText() = view<TextView>(R.id.tvDownloadProgress).text.toString()

  /**
   * The text leaves the "downloading" string on both success and failure, so the wait ends either
   * way and the caller checks which one happened.
   */
  private fun awaitEnd() = waitFor { progressText() != app.getString(R.string.downlading) }

  /**
   * Looks up the row by download URL, blocking on the suspend DAO call.
   */
  private fun row(url: String): MediaItem? =
    runBlocking { TiktokDatabase.getDatabase(app).downloadDao().findMediaByDownloadUrl(url) }

  @Test fun videoButtonDownloadsServedBytesSavesRowAndOpensPlayer() {
    // Marks the location dialog as already shown, so tapping the button downloads at once. The
    // second test covers the dialog.
    prefs.edit().putBoolean("shown_set_download_location", true).commit()
    openCard()
    view<View>(R.id.btnDownloadVideo).performClick()
    // The button hides and the progress text appears synchronously on the tap, before any network
    // work.
    assertEquals(View.GONE, view<View>(R.id.btnDownloadVideo).visibility)
    assertEquals(app.getString(R.string.downlading), progressText())
    awaitEnd()

    val url = server.url("/v.mp4").toString()
    val file = File(getStorageDir(app), "42.mp4")
    // The file must match the served bytes exactly.
    assertArrayEquals(videoBytes, file.readBytes())
    val media = row(url)!!
    assertEquals("Video", media.typeName)
    assertEquals("42", media.itemInfoId)
    // The page lists a cover, so the row's thumbnail is the cover URL and not the fallback
    // download URL.
    assertEquals(server.url("/cover.jpg").toString(), media.thumbnailUrl)
    assertEquals(file.absolutePath, media.localUri)
    assertEquals(app.getString(R.string.download_completed), progressText())
    // After one successful download, the completed and total counters are both 1.
    assertEquals(1L, prefs.getLong("download_completed", 0))
    assertEquals(1L, prefs.getLong("download_count", 0))

    // Waits until the button is both visible and has a listener, since both are set after the
    // download completes.
    waitFor { view<View>(R.id.btnOpen).visibility == View.VISIBLE && view<View>(R.id.btnOpen).hasOnClickListeners() }
    view<View>(R.id.btnOpen).performClick()
    val started = shadowOf(activity).nextStartedActivity
    assertEquals(PowerVideoPlayerActivity::class.java.name, started.component!!.className)
    // The player receives the absolute path of the saved file in VIDEO_PATH.
    assertEquals(file.absolutePath, started.getStringExtra("VIDEO_PATH"))
  }

  /**
   * Without the shown flag, the first tap opens the location dialog instead of downloading. The
   * counter stays 0 and no location is stored until the user confirms.
   */
  @Test fun firstTimeLocationDialogThenThumbnailRowAndDelete() {
    openCard()
    view<View>(R.id.btnDownloadThumbnail).performClick()
    idle()
    val dialog = fragment.childFragmentManager.findFragmentByTag("DownloadLocationDialogFragment") as DownloadLocationFragment
    assertEquals(0L, prefs.getLong("download_count", 0))
    assertFalse(prefs.contains("save_file_to_sdcard"))
    (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
    // Reading with default true proves the key was written as false, which selects the public
    // Downloads folder.
    assertFalse(prefs.getBoolean("save_file_to_sdcard", true))
    assertTrue(prefs.getBoolean("shown_set_download_location", false))
    awaitEnd()

    val url = server.url("/cover.jpg").toString()
    val file = File(getStorageDir(app), "42.jpg")
    assertArrayEquals(coverBytes, file.readBytes())
    assertEquals("Thumbnail", row(url)!!.typeName)

    waitFor { view<View>(R.id.btnDelete).hasOnClickListeners() }
    view<View>(R.id.btnDelete).performClick()
    // Delete removes both the row and the file, and the wait ends only when both are gone.
    waitFor { row(url) == null && !file.exists() }
    // The card returns to its pre-download state: the download button is shown again and delete is
    // hidden.
    assertEquals(View.VISIBLE, view<View>(R.id.btnDownloadThumbnail).visibility)
    assertEquals(View.GONE, view<View>(R.id.btnDelete).visibility)
  }

  @Test fun serverErrorCountsFailedDownload() {
    prefs.edit().putBoolean("shown_set_download_location", true).commit()
    // Set before openCard, so the page advertises a video path the server does not serve.
    playPath = "/missing.mp4"
    openCard()
    view<View>(R.id.btnDownloadVideo).performClick()
    awaitEnd()
    assertEquals(app.getString(R.string.download_failed), progressText())
    // A failure adds 1 to the failed counter and nothing to the completed counter, hides the open
    // button, and leaves no file behind.
    assertEquals(1L, prefs.getLong("download_failed", 0))
    assertEquals(0L, prefs.getLong("download_completed", 0))
    assertEquals(View.GONE, view<View>(R.id.btnOpen).visibility)
    assertFalse(File(getStorageDir(app), "42.mp4").exists())
  }
}
