/*
 * Robolectric tests of the Downloads page, the download DAO and the Room schema check. open()
 * writes one file per requested type and saves its row through the view model. cells() lays the
 * list out by hand so its child views exist to inspect, and item() maps a cell back to its
 * MediaItem. The UI tests cover long-press action mode and delete, the type filters and opening by
 * type, and check boxes with select-all and share. Two tests call the DAO directly, and one opens
 * hand-made SQLite files to check schema validation.
 */
package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.View.MeasureSpec
import android.widget.CheckBox
import androidx.appcompat.view.ActionMode
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import app.download.viewmodel.MainViewModel
import app.media.database.MediaItem
import app.util.getStorageDir
import com.galrolio.lib_power_video_playuer.PowerVideoPlayerActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import e.a.a.a.a.pager.list.VideoListAdapter
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.TestSupport.app
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.TestSupport.idle
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.TestSupport.waitFor
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.database.TiktokDatabase
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.activity.ImageViewerActivity
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.activity.MainActivity

@RunWith(RobolectricTestRunner::class)
class DownloadsPageTest {
  // Robolectric keeps these statics between tests, and puts its public Download folder outside external storage
  @Before fun shareableDownloads() =
    ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
  /**
   * Restores the shared state, including the database and preferences, that these tests write
   * into.
   */
  @After fun tearDown() = TestSupport.reset()

  private lateinit var main: MainActivity
  /**
   * Asks the provider on each read, and it returns the single instance stored for this activity.
   */
  private val vm get() = ViewModelProvider(main).get(MainViewModel::class.java)
  private val dao get() = TiktokDatabase.getDatabase(app).downloadDao()
  private val list get() = main.findViewById<RecyclerView>(R.id.recyclerView)
  /**
   * Reads MainActivity's private actionMode field by reflection. null means no action mode is
   * active.
   */
  private val mode get() = MainActivity::class.java.getDeclaredField("actionMode").apply { isAccessible = true }.get(main) as ActionMode?

  /** Opens the Downloads page once a file of each type is saved in the storage folder. */
  private fun open(vararg types: String): List<File> {
    main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigation_downloads
    // Files are named by index and type, for example "0.Video" and "1.Thumbnail", and each file
    // holds its type as text. Each row gets a URL ending in that index. The wait ends when the
    // list shows one cell per type.
    return types.mapIndexed { i, type ->
      File(getStorageDir(app), "$i.$type").apply { writeText(type); vm.saveToDatabase("http://m.tiktok.com/$i", "id", name, type, path) }
    }.also { waitFor { shown().size == types.size } }
  }

  private fun cells(): List<View> {
    // Measures and lays out the list at exactly 900 by 900 pixels so it binds its cells as child
    // views.
    val spec = MeasureSpec.makeMeasureSpec(900, MeasureSpec.EXACTLY)
    list.measure(spec, spec)
    list.layout(0, 0, 900, 900)
    return (0 until list.childCount).map(list::getChildAt)
  }

  /**
   * Finds the cell's item by its adapter position in the adapter's current list.
   */
  private fun item(cell: View) = (list.adapter as VideoListAdapter).currentList!![list.getChildAdapterPosition(cell)]!!
  private fun shown() = cells().map { item(it).typeName }
  private fun tap(id: Int) = main.findViewById<View>(id).performClick()
  /**
   * Runs one menu item of the live action mode, then drains the looper so the result is visible.
   */
  private fun act(id: Int) = mode!!.menu.performIdentifierAction(id, 0).also { idle() }

  @Test fun savedMediaShowAndALongPressedOneIsDeletedFromTheActionMode() {
    val (video, thumb) = open("Video", "Thumbnail")
    assertEquals(View.GONE, main.findViewById<View>(R.id.emptyView).visibility)
    // A long press starts the action mode with that cell selected, and every cell then shows its
    // check box.
    cells().first { item(it).typeName == "Video" }.performLongClick()
    idle()
    assertEquals("1 Selected", mode!!.title)
    assertTrue(cells().all { it.findViewById<View>(R.id.checkBox).visibility == View.VISIBLE })
    act(R.id.action_delete)
    // Waits until the video's cell and its file are both gone. The thumbnail stays, and the action
    // mode ends.
    waitFor { shown() == listOf("Thumbnail") && !video.exists() }
    assertTrue(thumb.exists())
    // Index 0 is the video, because open() numbers files in argument order.
    assertNull(runBlocking { dao.findMediaByDownloadUrl("http://m.tiktok.com/0") })
    assertNull(mode)
  }

  @Test fun filterButtonsShowOneTypeAndATapOpensItByType() {
    val (video, thumb) = open("Video", "Thumbnail")
    // This filter matches neither saved type, so the list empties and the empty view appears.
    tap(R.id.btnFilterVideoNoLogo)
    waitFor { shown().isEmpty() }
    assertEquals(View.VISIBLE, main.findViewById<View>(R.id.emptyView).visibility)
    tap(R.id.btnFilterImage)
    waitFor { shown() == listOf("Thumbnail") }
    // A thumbnail opens the image viewer with the parcelled MediaItem under "tiktok_item_key", and
    // its localUri is the file path.
    cells()[0].performClick()
    val viewer = shadowOf(main).nextStartedActivity
    assertEquals(ImageViewerActivity::class.java.name, viewer.component!!.className)
    assertEquals(thumb.path, viewer.getParcelableExtra<MediaItem>("tiktok_item_key")!!.localUri)
    tap(R.id.btnFilterVideoLogo)
    waitFor { shown() == listOf("Video") }
    // A video opens the player with its file path in VIDEO_PATH.
    cells()[0].performClick()
    val player = shadowOf(main).nextStartedActivity
    assertEquals(PowerVideoPlayerActivity::class.java.name, player.component!!.className)
    assertEquals(video.path, player.getStringExtra("VIDEO_PATH"))
  }

  @Test fun checkBoxesAndSelectAllPickTheMediaThatShareSendsAsImages() {
    val files = open("Thumbnail", "Thumbnail", "Thumbnail")
    cells()[0].performLongClick()
    idle()
    // Tapping the second cell's check box adds it (2 selected), and tapping again removes it (back
    // to 1).
    val box = cells()[1].findViewById<CheckBox>(R.id.checkBox)
    box.performClick().also { idle() }
    assertEquals("2 Selected", mode!!.title)
    box.performClick().also { idle() }
    assertEquals("1 Selected", mode!!.title)
    // Select-all selects all three items and checks every box.
    act(R.id.action_select_all)
    assertEquals("3 Selected", mode!!.title)
    assertTrue(cells().all { it.findViewById<CheckBox>(R.id.checkBox).isChecked })
    act(R.id.action_share)
    val chooser = shadowOf(main).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    assertEquals("image/*", send.type)
    // The expected URIs use the FileProvider authority "<package>.provider". They are compared as
    // sets because the order of the streams is not asserted.
    val uris = files.map { FileProvider.getUriForFile(app, "${app.packageName}.provider", it) }
    assertEquals(uris.toSet(), send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.toSet())
    // Sharing ends the action mode and empties the view model's selection.
    assertNull(mode)
    assertTrue(vm.selectedVideoFiles.value!!.isEmpty())
  }

  @Test fun daoFindsByItemAndTypeAndByUrlAndDeletesByIds() = runBlocking<Unit> {
    // Inserts two rows for item "x" with different types and one for "y". mediaId 0 lets Room
    // generate each id.
    for ((url, type, id) in listOf(Triple("a", "Video", "x"), Triple("b", "Thumbnail", "x"), Triple("c", "Video", "y")))
      dao.insert(MediaItem(0, url, "/$url", type, id, "", 1))
    // single() also asserts that exactly one row matches x with Video.
    val a = dao.findMediaByItemInfoIdAndTypeName("x", "Video").single()
    assertEquals("a", a.downloadUrl)
    val b = dao.findMediaByDownloadUrl("b")!!
    assertEquals("Thumbnail", b.typeName)
    assertNull(dao.findMediaByDownloadUrl("d"))
    dao.deleteByIds(arrayOf(a.mediaId, b.mediaId))
    // The expression is null only if both lookups return null, so both rows are gone. Row c
    // survives the delete by ids.
    assertNull(dao.findMediaByDownloadUrl("a") ?: dao.findMediaByDownloadUrl("b"))
    assertEquals("y", dao.findMediaByDownloadUrl("c")!!.itemInfoId)
  }

  @Test fun anExistingDatabaseIsValidatedAgainstTheMediaSchema() {
    // Creates a raw SQLite file from the given SQL, stamps version 5 and closes it, so Room opens
    // it as an existing database instead of creating one.
    fun open(name: String, vararg sql: String): TiktokDatabase {
      app.getDatabasePath(name).parentFile!!.mkdirs()
      SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(name), null).apply { sql.forEach(::execSQL); version = 5; close() }
      return Room.databaseBuilder(app, TiktokDatabase::class.java, name).build()
    }
    val wrong = open("wrong.db", "CREATE TABLE Media (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, downloadUrl TEXT NOT NULL)")
    // Room checks the schema only when the database is first opened. A Media table missing the
    // entity's columns makes that open throw.
    val e = assertThrows(IllegalStateException::class.java) { wrong.openHelper.writableDatabase }
    assertTrue(e.message!!.contains("invalid schema"))
    // Lists every entity column, and the index name index_Media_itemInfoId is Room's default name
    // for Index("itemInfoId") on Media.
    val good = open("good.db",
      "CREATE TABLE Media (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, downloadUrl TEXT NOT NULL, localUri TEXT NOT NULL, " +
        "typeName TEXT NOT NULL, itemInfoId TEXT NOT NULL, thumbnailUrl TEXT NOT NULL, createdAt INTEGER NOT NULL)",
      "CREATE INDEX index_Media_itemInfoId ON Media (itemInfoId)")
    // A round trip through the DAO proves the validated database is usable.
    runBlocking { good.downloadDao().insert(MediaItem(0, "u", "/u", "Video", "i", "", 1)) }
    assertEquals("/u", runBlocking { good.downloadDao().findMediaByDownloadUrl("u") }!!.localUri)
    good.close()
  }
}
