/*
 * Runs the paste-link page of MainActivity under Robolectric against a MockWebServer reached
 * through proxiedServer. Its dispatcher waits on the answer latch and then serves whatever
 * response is stored in routes for the request path. A test registers a page whose embedded JSON
 * describes a video, types a link and waits for the card built from that JSON. The no-watermark
 * download then reads the page at contentUrl, takes the id that follows "vid:", and fetches the
 * file from the remote-config URL template with that id in place of the token. tearDown stops the
 * server before TestSupport.reset runs.
 */
package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import app.download.viewmodel.MainViewModel
import app.util.getStorageDir
import app.video.saver.core.util.isVideoUrl
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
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
class PasteLinkTest {
  /**
   * Built again in setUp for every test, so requestCount and takeRequest only ever see the current
   * test's traffic.
   */
  private lateinit var server: MockWebServer
  /**
   * Keyed by request path; concurrent because the dispatcher reads it on the server's thread while
   * tests write it from the main thread.
   */
  private val routes = ConcurrentHashMap<String, MockResponse>()
  private val link = "http://www.tiktok.com/@cat/video/1"
  /**
   * Must equal the id inside videoData, since rows() looks up saved media by this id.
   */
  private val itemId = "6900000000000000001"
  /**
   * Sits after "vid:" in the watch page and names the file route /nw/$vid.mp4 that the download
   * must reach.
   */
  private val vid = "v0f044gc0000c1a2b3c4d5e6f7g8h9ia"

  /**
   * A count of 0 lets every request through at once; a test that installs a latch of 1 holds each
   * reply until it counts down. Volatile because the server thread reads the field that the test
   * thread replaces.
   */
  @Volatile private var answer = CountDownLatch(0)

  @Before fun setUp() {
    // The latch is awaited before the lookup, so a held request gets its route only after the test
    // releases it.
    server = proxiedServer { answer.await(); routes[it] }
  }

  @After fun tearDown() {
    server.stopProxied()
    TestSupport.reset()
  }

  /**
   * Absolute URL on the mock server, e.g. u("c.jpg") is the server base followed by /c.jpg, so
   * every link in the JSON points back here.
   */
  private fun u(path: String) = server.url("/$path").toString()

  /**
   * Wraps props as props.pageProps inside the __NEXT_DATA__ script, the shape a fetched page is
   * expected to have.
   */
  private fun page(props: String) = MockResponse().setBody(
    "<html><script id=\"__NEXT_DATA__\" type=\"application/json\">{\"props\":{\"pageProps\":$props}}</script></html>")

  /**
   * nickname and description feed the card's owner and description texts, contentUrl sends the
   * no-watermark download to /watch, and meta name "cat" is what the saved file cat.mp4 is named
   * after.
   */
  private fun props() = """{"itemModule":{"video":{"cover":["${u("c.jpg")}"],"playAddr":"${u("play.mp4")}",
    "description":"Dancing cat"}},"authorStats":{"author":{"nickname":"Cat Owner","avatarThumb":["${u("a.jpg")}"]}},
    "videoData":{"videoData":{"id":"$itemId","covers":["${u("c.jpg")}"]}},
    "videoObjectPageProps":{"videoData":{"contentUrl":"${u("watch")}","meta":{"name":"cat"}}}}"""

  /**
   * The view type comes from the call site, so asking for the wrong type fails with a cast error.
   */
  private fun <T : View> PasteLinkFragment.v(id: Int): T = requireView().findViewById(id)

  /**
   * setup() takes the activity through create, start and resume; "f0" is the tag under which the
   * paste-link fragment is found.
   */
  private fun open(): PasteLinkFragment {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle()
    return main.supportFragmentManager.findFragmentByTag("f0") as PasteLinkFragment
  }

  /**
   * The trailing idle lets the work the click posts on the main thread run before the caller
   * asserts.
   */
  private fun PasteLinkFragment.submit(text: String) {
    v<TextInputEditText>(R.id.tfLink).setText(text)
    v<View>(R.id.btnDownload).performClick()
    idle()
  }

  /**
   * The route path is the link's own path because the proxy sends the full link to the mock
   * server; a non-empty owner name means the card has been filled.
   */
  private fun card(): PasteLinkFragment {
    routes["/@cat/video/1"] = page(props())
    return open().apply { submit(link); waitFor { v<TextView>(R.id.tvOwnerName).text.isNotEmpty() } }
  }

  /**
   * runBlocking lets plain test code call the DAO and returns its list of "VideoNoWatermark" rows
   * for itemId.
   */
  private fun rows() = runBlocking {
    TiktokDatabase.getDatabase(app).downloadDao().findMediaByItemInfoIdAndTypeName(itemId, "VideoNoWatermark")
  }

  /**
   * Sets the prefs flag and the remote-config defaults the no-watermark download reads;
   * http_config is the file URL template and http_config_replacement the token in it that the id
   * replaces.
   */
  private fun readyToDownload() {
    TestSupport.readyToDownload()
    prefs.edit().putBoolean("shown_set_download_location", true).commit()
    // With vid substituted for VID_HERE the template becomes u("nw/$vid.mp4"), the same path
    // registered in routes.
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>(
      "http_config" to u("nw/VID_HERE.mp4"), "http_config_replacement" to "VID_HERE",
      "rating_dialog_after_open_times" to 3, "refresh_native_ad_interval" to 60, "full_screen_ad_interval" to 60,
      "fan_native_ad_id_in_app" to "VID_HD_16_9_15S_APP_INSTALL#YOUR_PLACEMENT_ID",
      "fan_native_ad_id_exit_app" to "VID_HD_16_9_46S_APP_INSTALL#YOUR_PLACEMENT_ID",
      "fan_fullscreen_ad_id" to "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID"))
  }

  /** e2e issue 3: a typed link is fetched through the proxy and its card shown. */
  @Test fun typedLinkShowsTheVideoCard() {
    val f = card()
    assertEquals("Cat Owner", f.v<TextView>(R.id.tvOwnerName).text.toString())
    assertEquals("Dancing cat", f.v<TextView>(R.id.tvDesc).text.toString())
    assertEquals(View.VISIBLE, f.v<View>(R.id.tiktokVideoInfo).visibility)
    assertEquals(View.GONE, f.v<View>(R.id.layoutShimmer).visibility)
    listOf(R.id.btnDownloadVideo, R.id.btnDownloadVideoNoWatermark, R.id.btnDownloadThumbnail)
      .forEach { assertEquals(View.VISIBLE, f.v<View>(it).visibility) }
    assertTrue(f.v<View>(R.id.btnDownloadVideo).isEnabled)
    assertTrue(f.v<View>(R.id.btnDownloadThumbnail).isEnabled)
    // One successful extraction raises this counter to exactly 1.
    assertEquals(1L, prefs.getLong("extracted_successfully", 0))
    // The request line carries the whole http link rather than a bare path because it arrived
    // through the proxy.
    assertEquals("GET $link HTTP/1.1", server.takeRequest().requestLine)
  }

  /**
   * Holds the page reply until the activity has been recreated, so the answer reaches a fragment
   * whose view is gone.
   */
  @Test fun aCardAnsweredAfterItsPageWasRecreatedIsDropped() {
    routes["/@cat/video/1"] = page(props())
    answer = CountDownLatch(1)
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    idle()
    val f = controller.get().supportFragmentManager.findFragmentByTag("f0") as PasteLinkFragment
    f.submit(link)
    // f still belongs to the destroyed activity; its view model and pending fetch are what the
    // rest of the test watches.
    controller.recreate()
    answer.countDown()
    // Job of the view model's scope; once it has no children the fetch coroutine and its callback
    // have finished.
    val work = f.viewModel.viewModelScope.coroutineContext.job
    // an exception that escapes the callback reaches the main thread's handler, which on a device ends the app
    val crashes = mutableListOf<Throwable>()
    val main = Thread.currentThread()
    val previous = main.uncaughtExceptionHandler
    // Collects anything thrown on the main thread while waiting; the finally restores the old
    // handler so later tests keep it.
    main.setUncaughtExceptionHandler { _, e -> crashes += e }
    try { waitFor { work.children.none() } } finally { main.uncaughtExceptionHandler = previous }
    assertEquals(emptyList<Throwable>(), crashes)
  }

  @Test fun aClipboardItemWithoutTextIsNotPasted() {
    // A clip that holds only a content URI and no text.
    app.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newRawUri("image", Uri.parse("content://media/1")))
    val f = open()
    idle(1000)
    f.v<View>(R.id.btnPasteLink).performClick()
    assertEquals("", f.v<TextInputEditText>(R.id.tfLink).text.toString())
    // No request proves that pasting nothing also fetched nothing.
    assertEquals(0, server.requestCount)
  }

  /**
   * An empty link gets an error on the input layout; a link to another site gets a toast, red text
   * and no shimmer, and neither reaches the server.
   */
  @Test fun emptyAndUnsupportedLinksAreRefused() {
    val f = open()
    f.submit("")
    assertEquals(app.getString(R.string.video_url_must_not_be_empty), f.v<TextInputLayout>(R.id.tfLinkInputLayout).error)
    f.submit("https://www.youtube.com/watch?v=1")
    assertEquals("URL is not supported!", ShadowToast.getTextOfLatestToast())
    assertEquals(Color.RED, f.v<TextInputEditText>(R.id.tfLink).currentTextColor)
    assertEquals(View.GONE, f.v<View>(R.id.layoutShimmer).visibility)
    assertEquals(0, server.requestCount)
  }

  @Test fun failedFetchShowsSomethingWentWrong() {
    val f = open()
    // The first failure is an HTTP 500, the second a page without the __NEXT_DATA__ script.
    listOf(MockResponse().setResponseCode(500), MockResponse().setBody("<html>no data</html>"))
      .forEachIndexed { i, response ->
        routes["/@cat/video/1"] = response
        f.submit(link)
        // On pass i the failure counter reaches i + 1 and exactly one toast has been added per
        // failure.
        waitFor { prefs.getLong("extracted_failed", 0) == i + 1L }
        assertEquals(i + 1, ShadowToast.shownToastCount())
        assertEquals(app.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, f.v<View>(R.id.layoutShimmer).visibility)
        assertEquals(View.GONE, f.v<View>(R.id.tiktokVideoInfo).visibility)
      }
    // Neither failure counted as a success.
    assertEquals(0L, prefs.getLong("extracted_successfully", 0))
  }

  @Test fun isVideoUrlTakesTiktokVideoLinksOnly() {
    // Accepted: path-bearing links on the www, m, vm and vt hosts, including an upper-case scheme.
    listOf("https://www.tiktok.com/@a/video/1", "http://m.tiktok.com/v/1.html", "https://vm.tiktok.com/ZMabc/",
      "HTTPS://vt.tiktok.com/x1").forEach { assertTrue(it, it.isVideoUrl()) }
    // Refused: empty text, a host without a subdomain, a non-http scheme, a bare root, a host that
    // only starts with the expected one, another site and a link without a scheme.
    listOf("", "https://tiktok.com/@a/video/1", "ftp://www.tiktok.com/x", "https://www.tiktok.com/",
      "https://www.tiktok.com.evil.io/x", "https://www.youtube.com/watch?v=1", "www.tiktok.com/@a/video/1")
      .forEach { assertFalse(it, it.isVideoUrl()) }
  }

  /** e2e issue 5: the no-watermark file is downloaded, saved and found again. */
  @Test fun videoWithoutWatermarkIsDownloadedOnce() {
    readyToDownload()
    // Values run 0..250 and repeat, so a dropped, duplicated or reordered chunk changes the
    // content and fails assertArrayEquals.
    val bytes = ByteArray(3000) { (it % 251).toByte() }
    // The id stops before %26, so "vid:$vid%26line=0" yields exactly vid.
    routes["/watch"] = MockResponse().setBody("""{"url":"https://v.example/?vid:$vid%26line=0"}""")
    routes["/nw/$vid.mp4"] = MockResponse().setBody(Buffer().write(bytes))
    val f = card()
    f.v<View>(R.id.btnDownloadVideoNoWatermark).performClick()
    val progress = f.v<TextView>(R.id.tvDownloadProgress)
    // Waits for both the completed text and a saved row before checking the file.
    waitFor(20_000) { progress.text == app.getString(R.string.download_completed) && rows().isNotEmpty() }
    assertArrayEquals(bytes, File(getStorageDir(app), "cat.mp4").readBytes())
    // The stored download URL is the filled-in template, not the watch page address.
    assertEquals(u("nw/$vid.mp4"), rows().single().downloadUrl)
    assertEquals(1L, prefs.getLong("download_video_no_logo", 0))
    // A second click finds the saved row: it reports the video as already downloaded, shows
    // btnOpen, hides btnDownloadVideo and adds no row.
    f.v<View>(R.id.btnDownloadVideoNoWatermark).performClick()
    waitFor { progress.text == app.getString(R.string.video_downloaded_already) }
    assertEquals(View.VISIBLE, f.v<View>(R.id.btnOpen).visibility)
    assertEquals(View.GONE, f.v<View>(R.id.btnDownloadVideo).visibility)
    assertEquals(1, rows().size)
  }

  @Test fun pageWithoutIdDownloadsNothing() {
    readyToDownload()
    // No "vid:" marker, so no id can be read.
    routes["/watch"] = MockResponse().setBody("<html>no id here</html>")
    card().v<View>(R.id.btnDownloadVideoNoWatermark).performClick()
    waitFor { Firebase.analytics.loggedEvents.any { it.first == "video_no_logo_not_found" } }
    // Lets any main-thread work queued after the analytics event run before checking that nothing
    // was saved.
    idle()
    assertTrue(rows().isEmpty())
    assertFalse(File(getStorageDir(app), "cat.mp4").exists())
    assertEquals(0L, prefs.getLong("download_video_no_logo", 0))
  }

  @Test fun getVideoIdReadsTheIdAfterVid() {
    val viewModel = MainViewModel(app as Application)
    // Text after the id ("%26line=0&a=1") is not part of the result.
    routes["/watch"] = MockResponse().setBody("<script>{\"play\":\"https://v.example/?vid:$vid%26line=0&a=1\"}</script>")
    routes["/plain"] = MockResponse().setBody("<html>no id</html>")
    assertEquals(vid, runBlocking { viewModel.getVideoId(u("watch")) })
    assertNull(runBlocking { viewModel.getVideoId(u("plain")) })
    // An unregistered path gives an empty string, unlike a page without an id, which gives null.
    assertEquals("", runBlocking { viewModel.getVideoId(u("missing")) })
  }
}
