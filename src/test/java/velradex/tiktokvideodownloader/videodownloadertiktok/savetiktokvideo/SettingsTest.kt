/*
 * Opens MainActivity, switches the bottom navigation to settings and uses the "f2" page, granting
 * storage permissions first unless a test is about asking for them. The tests cover the
 * download-location dialog, the one-time permission request, store, share and mail intents, and
 * the rating bar. assertStarted takes the next started intent off the shadow activity, so each
 * call consumes one intent and the calls must follow the order of the clicks.
 */
package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Application
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.TestSupport.app
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.TestSupport.idle
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.TestSupport.prefs
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.activity.MainActivity
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.utils.StorageUtils

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
  @After fun tearDown() = TestSupport.reset()

  private val store = "market://details?id=${BuildConfig.APPLICATION_ID}"
  private lateinit var main: MainActivity

  private fun settings(): View {
    // Granted before the activity is built, so the page has no permission request to make.
    shadowOf(app as Application).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
    main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigation_settings
    idle()
    // The settings page is the fragment tagged "f2".
    return main.supportFragmentManager.findFragmentByTag("f2")!!.requireView()
  }

  private fun click(page: View, id: Int) = page.findViewById<View>(id).performClick()

  private fun assertStarted(action: String, data: String?) = shadowOf(main).nextStartedActivity.also {
    assertEquals(action, it.action)
    assertEquals(data, it.dataString)
  }

  @Test fun choosingDownloadsSavesItAndShowsTheFolder() {
    // Starting from SD card makes the later switch to Downloads observable on both the pref and
    // the label.
    prefs.edit { putBoolean("save_file_to_sdcard", true) }
    val page = settings()
    val location = page.findViewById<TextView>(R.id.tvDownloadLocation)
    assertTrue(location.text.startsWith("SD Card "))

    click(page, R.id.chooseDownloadLocation)
    idle()
    val dialog = main.supportFragmentManager.findFragmentByTag("DownloadLocationDialogFragment") as DialogFragment
    // Picking the radio button alone changes nothing; only the dialog's positive button saves the
    // choice.
    click(dialog.requireView(), R.id.downloadRadio)
    (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()

    assertFalse(prefs.getBoolean("save_file_to_sdcard", true))
    assertEquals("Downloads ${StorageUtils.getDownloadPath(app)}", location.text.toString())
  }

  /**
   * Without a grant, selecting settings asks for both permissions; -1 denies both, and after pause
   * and resume the last request is still the same object, so it was not asked again.
   */
  @Test fun withoutStorageAccessTheSettingsAskOnlyOnceNotOnEveryResume() {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    controller.get().findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigation_settings
    idle()
    val asked = shadowOf(controller.get()).lastRequestedPermission
    assertEquals(listOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
    controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1, -1))
    controller.pause().resume()
    idle()
    assertSame(asked, shadowOf(controller.get()).lastRequestedPermission)
  }

  @Test fun moreAppsAndRateUsOpenTheStoreOrToastWithoutOne() {
    val page = settings()
    click(page, R.id.btnMoreApps)
    // The more-apps intent must carry FLAG_ACTIVITY_NEW_TASK.
    assertTrue(assertStarted(Intent.ACTION_VIEW, store).flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    click(page, R.id.btnRateUs)
    assertStarted(Intent.ACTION_VIEW, store)

    // From here the shadow application only starts activities that something resolves, so with no
    // store handler installed rate-us starts nothing and shows a toast.
    shadowOf(main.application).checkActivities(true)
    click(page, R.id.btnRateUs)
    assertNull(shadowOf(main).nextStartedActivity)
    assertEquals("Couldn't find PlayStore on your device", ShadowToast.getTextOfLatestToast())
  }

  /**
   * With no handler registered, neither share nor mail starts an activity.
   */
  @Test fun shareAndFeedbackStartOnlyWhenSomethingHandlesThem() {
    val page = settings()
    click(page, R.id.btnShareWithFriends)
    click(page, R.id.btnFeedback)
    assertNull(shadowOf(main).nextStartedActivity)

    // One fake activity handles both SEND text/plain and SENDTO mailto, the two intents these
    // buttons build.
    val handler = ComponentName("mail.example", "mail.example.Handler")
    shadowOf(main.packageManager).apply {
      addActivityIfNotPresent(handler)
      addIntentFilterForActivity(handler, IntentFilter(Intent.ACTION_SEND, "text/plain").apply { addCategory(Intent.CATEGORY_DEFAULT) })
      addIntentFilterForActivity(handler, IntentFilter(Intent.ACTION_SENDTO).apply { addDataScheme("mailto"); addCategory(Intent.CATEGORY_DEFAULT) })
    }
    click(page, R.id.btnShareWithFriends)
    val share = assertStarted(Intent.ACTION_SEND, null)
    assertEquals("text/plain", share.type)
    assertEquals("https://play.google.com/store/apps/details?id=${BuildConfig.APPLICATION_ID}", share.getStringExtra(Intent.EXTRA_TEXT))
    click(page, R.id.btnFeedback)
    val mail = assertStarted(Intent.ACTION_SENDTO, "mailto:")
    assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
    // The mail body includes the device model and device name.
    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("${Build.MODEL} ${Build.DEVICE}\n Android version: 35"))
  }

  @Test fun ratingBarOpensTheStoreFromFourStars() {
    val stars = settings().findViewById<ViewGroup>(R.id.scaleRatingBar)
    // Cleared so only the rate_us events from the two clicks below are counted.
    Firebase.analytics.loggedEvents.clear()
    // Child 2 is three stars: no store intent and no rating time stored.
    stars.getChildAt(2).performClick()
    assertNull(shadowOf(main).nextStartedActivity)
    assertEquals(0L, prefs.getLong("last_rate_this_app", 0L))

    stars.getChildAt(3).performClick()
    assertStarted(Intent.ACTION_VIEW, store)
    assertTrue(prefs.getLong("last_rate_this_app", 0L) > 0L)
    // Both clicks are logged, each with its star count as a float.
    assertEquals(listOf(3f, 4f), Firebase.analytics.loggedEvents.filter { it.first == "rate_us" }.map { it.second!!.getFloat("stars") })
  }
}
