/*
 * Shows RateUsFragment as a bottom sheet in the child fragment manager of page "f0", with a
 * RatingCallback built from the activity and prefs, and drives its star bar and feedback form. A
 * rating below four stars swaps the rating view for a feedback form. Sending valid feedback writes
 * the "feedback" document keyed by the instance id, adds the star prefix and the download counters
 * from prefs, records the send time, thanks the user and dismisses the sheet. Four stars set the
 * rated flag, start a store intent, thank the user and dismiss the sheet without writing a
 * document.
 */
package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.content.edit
import app.rateus.RateUsFragment
import app.video.saver.core.util.RatingCallback
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.ktx.Firebase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.TestSupport.idle
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.TestSupport.prefs
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.activity.MainActivity

@RunWith(RobolectricTestRunner::class)
class RateUsTest {
  @After fun tearDown() = TestSupport.reset()

  private lateinit var main: MainActivity
  private lateinit var sheet: RateUsFragment

  /**
   * The sheet goes into f0's child fragment manager under the tag that the recreation test looks
   * up.
   */
  private fun showSheet(): View {
    main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle()
    sheet = RateUsFragment(RatingCallback(main, prefs))
    sheet.show(main.supportFragmentManager.findFragmentByTag("f0")!!.childFragmentManager, "RateUsBottomSheetFragment")
    idle()
    return sheet.requireView()
  }

  /**
   * Star children are zero-based, so stars = 2 clicks child 1; the rate button is then pressed to
   * submit.
   */
  private fun View.rateUs(stars: Int) {
    findViewById<ViewGroup>(R.id.scaleRatingBar).getChildAt(stars - 1).performClick()
    findViewById<View>(R.id.btnRateUs).performClick()
    idle()
  }

  private fun View.send(feedback: String, email: String) {
    findViewById<EditText>(R.id.tfFeedbackInput).setText(feedback)
    findViewById<EditText>(R.id.tfEmailInput).setText(email)
    findViewById<View>(R.id.btnSendFeedback).performClick()
    idle()
  }

  /**
   * Reads the document's task result directly and returns null when nothing was written.
   */
  private fun stored() = FirebaseFirestore.getInstance().collection("feedback")
    .document(FirebaseInstanceId.getInstance().id).get().result.data

  /**
   * Null when the layout shows no error.
   */
  private fun View.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

  @Test fun lowRatingThenFeedbackIsStoredWithTheCounters() {
    // Set before the sheet opens; the stored document keeps extracted_successfully under the name
    // extracted_count.
    prefs.edit { putLong("download_count", 7); putLong("download_completed", 5); putLong("extracted_successfully", 9) }
    val view = showSheet()
    view.rateUs(2)
    assertEquals(View.GONE, view.findViewById<View>(R.id.rateUsView).visibility)
    assertEquals(View.VISIBLE, view.findViewById<View>(R.id.feedbackInputLayout).visibility)
    assertEquals(2, Firebase.analytics.loggedEvents.single { it.first == "rate_us" }.second!!.getInt("stars"))
    // Cleared after rating, so the check below proves that the send itself wrote the time.
    prefs.edit { remove("feedback_sent_time") }

    view.send("Needs dark mode", "me@mail.example")

    assertTrue(prefs.getLong("feedback_sent_time", 0L) > 0L)
    val doc = stored()!!
    // The stored text is the star prefix followed by a space and the feedback.
    assertEquals("2\u2b50\ufe0f Needs dark mode", doc["feedback"])
    assertEquals("me@mail.example", doc["email"])
    assertEquals(2, doc["stars"])
    assertEquals(listOf(7L, 5L, 9L), listOf(doc["download_count"], doc["download_completed"], doc["extracted_count"]))
    assertEquals(main.getString(R.string.thank_you_for_feedback), ShadowToast.getTextOfLatestToast())
    assertFalse(sheet.isAdded)
  }

  @Test fun invalidFeedbackShowsAnErrorAndStoresNothing() {
    val view = showSheet()
    view.rateUs(2)
    prefs.edit { remove("feedback_sent_time") }
    // An empty form gets the empty-feedback error; 501 characters get the too-long error; valid
    // feedback with a bad email clears the feedback error and flags the email.
    view.send("", "")
    assertEquals(main.getString(R.string.feedback_is_empty), view.error(R.id.feedbackInputLayout))
    view.send("x".repeat(501), "")
    assertEquals(main.getString(R.string.feedback_is_too_long), view.error(R.id.feedbackInputLayout))
    view.send("Fine", "not-an-email")
    assertNull(view.error(R.id.feedbackInputLayout))
    assertEquals("Email is invalid", view.error(R.id.emailInputLayout))

    // Only the prefix written at rating time remains, and the sheet stays open.
    assertEquals("2\u2b50\ufe0f", stored()!!["feedback"])
    assertEquals(0L, prefs.getLong("feedback_sent_time", 0L))
    assertTrue(sheet.isAdded)
  }

  /**
   * After recreation the sheet is rebuilt under its tag and its callback still acts on the new
   * activity.
   */
  @Test fun aSheetRecreatedWithItsActivityStillRatesAndOpensTheStore() {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    idle()
    RateUsFragment(RatingCallback(controller.get(), prefs))
      .show(controller.get().supportFragmentManager.findFragmentByTag("f0")!!.childFragmentManager, "RateUsBottomSheetFragment")
    idle()
    controller.recreate()
    idle()
    val restored = controller.get().supportFragmentManager.findFragmentByTag("f0")!!.childFragmentManager
      .findFragmentByTag("RateUsBottomSheetFragment") as RateUsFragment
    // Child 3 is four stars; a click alone is enough, and no rate button is pressed.
    restored.requireView().findViewById<ViewGroup>(R.id.scaleRatingBar).getChildAt(3).performClick()
    idle()
    assertTrue(prefs.getBoolean("rated_us_more_than_4_stars", false))
    assertEquals("market://details?id=${BuildConfig.APPLICATION_ID}", shadowOf(controller.get()).nextStartedActivity.dataString)
  }

  @Test fun fourStarsCallBackOpenTheStoreAndDismiss() {
    showSheet().findViewById<ViewGroup>(R.id.scaleRatingBar).getChildAt(3).performClick()
    idle()

    assertTrue(prefs.getBoolean("rated_us_more_than_4_stars", false))
    val store = shadowOf(main).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, store.action)
    assertEquals("market://details?id=${BuildConfig.APPLICATION_ID}", store.dataString)
    assertEquals(main.getString(R.string.thank_you_for_rating), ShadowToast.getTextOfLatestToast())
    assertFalse(sheet.isAdded)
    // A high rating writes no feedback document.
    assertNull(stored())
  }
}
