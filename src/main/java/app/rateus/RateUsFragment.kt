/*
 * Drives a two-step rate-us bottom sheet. A star pick of 4 or more hands the rating to a callback,
 * shows a thank-you toast and closes the sheet. A lower pick is stored in `rating`, and pressing
 * rate-us sends a rating-only record through RateUsViewModel. It then swaps the star view for a
 * feedback form with an optional email, whose text is validated both as the user types and on
 * send. The nested listeners reach back into the fragment for its views, its view model and
 * `rating`, and must only fire while the view exists, since every lookup goes through requireView.
 */
package app.rateus

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import app.download.viewmodel.RateUsViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.willy.ratingbar.ScaleRatingBar
import androidx.transition.Transition
import androidx.transition.TransitionManager
import app.animation.fadeThrough
import app.video.saver.core.util.RatingCallback
import app.video.saver.core.util.logEvent
import app.video.saver.core.util.showToastExt
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.R

// The callback defaults to null when the framework re-creates the sheet; a rating then takes the app's RatingCallback
class RateUsFragment(private val ratingCallback: ((rating: Float)->Unit)? = null) : RateUsDialogFragment() {

    /**
     * Scoped to this fragment by viewModels(), so its lifetime follows the fragment's.
     */
    private val feedbackViewModel: RateUsViewModel by viewModels()
    /**
     * One Transition instance is kept; the call to setDuration(250) in the rate-us path changes
     * this shared object and returns it.
     */
    val transitionConfig : Transition = fadeThrough()

    /**
     * Takes every rating change except a user pick of 4 or more, truncated by toInt (3.5 becomes
     * 3). A value of 0 means no stars yet, which makes the rate-us button shake the bar instead of
     * moving on.
     */
    var rating : Int = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // The dialog already exists here, so its window is set to resize when the keyboard opens,
        // which keeps the inputs above it visible.
        this.dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        val view = inflater.inflate(R.layout.bottom_sheet_rate_us_fragment, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextInputEditText>(R.id.tfFeedbackInput)?.onFocusChangeListener = RateUsFocusListener(0, this)
        // Live validation using the same three checks as the send button. Clearing the field shows
        // the empty error at once, and with a counterMaxLength of 500, typing the 501st character
        // shows the too-long error.
        requireView().findViewById<TextInputEditText>(R.id.tfFeedbackInput)?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val input: String = s?.toString() ?: ""
                if(input.isEmpty()){
                    requireView().findViewById<TextInputLayout>(R.id.feedbackInputLayout).error= getString(R.string.feedback_is_empty)
                }else if(input.length> requireView().findViewById<TextInputLayout>(R.id.feedbackInputLayout).counterMaxLength){
                    requireView().findViewById<TextInputLayout>(R.id.feedbackInputLayout).error= getString(R.string.feedback_is_too_long)
                }else{
                    requireView().findViewById<TextInputLayout>(R.id.feedbackInputLayout).error= null
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        requireView().findViewById<Button>(R.id.btnSendFeedback)?.setOnClickListener(RateUsClickListener(0, this))
        requireView().findViewById<TextInputEditText>(R.id.tfEmailInput)?.onFocusChangeListener = RateUsFocusListener(1, this)

        requireView().findViewById<ScaleRatingBar>(R.id.scaleRatingBar)?.setOnRatingChangeListener{
            _, rating: Float, fromUser: Boolean ->
            if(fromUser && rating >= 4){
                (ratingCallback ?: RatingCallback(requireContext(), requireContext().getSharedPreferences("tiktok-downloader-fb-ig", Context.MODE_PRIVATE)))(rating)
                showToastExt(getString(R.string.thank_you_for_rating))
                dismiss()

            }else{
                this.rating = rating.toInt()
            }

        }
        // Mode 1 only closes the sheet. Mode 2 either moves on to the feedback form or shakes the
        // bar.
        requireView().findViewById<MaterialButton>(R.id.btnDoItLater)?.setOnClickListener(RateUsClickListener(1, this))
        requireView().findViewById<MaterialButton>(R.id.btnRateUs)?.setOnClickListener(RateUsClickListener(2, this))
    }

    // 0: validates and sends the feedback, 1: dismisses, 2: submits the star rating and shows the feedback form
    class RateUsClickListener(private val x: Int,  private val that: RateUsFragment) : View.OnClickListener{
        override fun onClick(v: View?) {
            when(x){
                0->{
                    // The email is checked only after the feedback text passes, so both errors
                    // never appear from a single click.
                    val input : String = that.requireView().findViewById<TextInputEditText>(R.id.tfFeedbackInput)?.text?.toString() ?: ""
                    if(input.isEmpty()){
                        that.requireView().findViewById<TextInputLayout>(R.id.feedbackInputLayout).error= that.getString(R.string.feedback_is_empty)
                    }else if(input.length> that.requireView().findViewById<TextInputLayout>(R.id.feedbackInputLayout).counterMaxLength){
                        that.requireView().findViewById<TextInputLayout>(R.id.feedbackInputLayout).error= that.getString(R.string.feedback_is_too_long)
                    }else{
                        that.requireView().findViewById<TextInputLayout>(R.id.feedbackInputLayout).error= null
                        val input_ : String = that.requireView().findViewById<TextInputEditText>(R.id.tfEmailInput)?.text?.toString() ?: ""
                        // An empty email is accepted. A non-empty one must match
                        // Patterns.EMAIL_ADDRESS or the feedback is held back.
                        if(input_.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(input_).matches()){
                            (that.requireView().findViewById<TextInputLayout>(R.id.emailInputLayout))?.error= "Email is invalid"

                        }else{
                            (that.requireView().findViewById<TextInputLayout>(R.id.emailInputLayout))?.error= null
                            // The sent text is the stored rating, the star suffix, a space and the
                            // feedback. A rating of 3 with "slow" gives "3", then the suffix, then
                            // " slow".
                            that.feedbackViewModel.sendFeedback(text =  that.rating.toString() + "\u2b50\ufe0f " + input, that.rating,
                                email = that.requireView().findViewById<TextInputEditText>(R.id.tfEmailInput)?.text?.toString() ?: ""
                            )
                            that.showToastExt(that.getString(R.string.thank_you_for_feedback))
                            that.dismiss()
                        }

                    }

                }
                1->{
                    that.dismiss()
                }
                2-> {
                    // Because a user pick of 4 or more closes the sheet, a positive value here is
                    // normally 1 to 3 stars.
                    if( that.rating > 0) {
                        logEvent(
                            "rate_us",
                            mapOf<String, Int>(
                                "stars" to  that.rating)
                        )
                        // A rating-only record goes out now with an empty email, so the star count
                        // is kept even if no text is ever sent. Sending text later produces a
                        // second record.
                        that.feedbackViewModel.sendFeedback( text = that.rating.toString()+"\u2b50\ufe0f", that.rating,
                            email = ""
                        )

                        // Must run before the visibility changes below so that they animate as one
                        // fade-through lasting 250 ms.
                        TransitionManager.beginDelayedTransition(that.requireView().findViewById<ConstraintLayout>(R.id.rootRateView),
                            that.transitionConfig.setDuration(250))

                        that.requireView().findViewById<ConstraintLayout>(R.id.rateUsView)?.visibility = View.GONE
                        that.requireView().findViewById<TextInputLayout>(R.id.feedbackInputLayout)?.visibility = View.VISIBLE
                        that.requireView().findViewById<TextInputLayout>(R.id.emailInputLayout)?.visibility = View.VISIBLE
                        that.requireView().findViewById<Button>(R.id.btnSendFeedback)?.visibility = View.VISIBLE
                        that.requireView().findViewById<MaterialButton>(R.id.btnRateUs)?.visibility = View.GONE
                        that.requireView().findViewById<MaterialButton>(R.id.btnDoItLater)?.visibility = View.GONE
                        that.requireView().findViewById<TextView>(R.id.tvTitleNegativeRating)?.visibility = View.VISIBLE
                        // Returns so the shake below runs only when no stars were picked.
                        return
                    }

                    // no star selected yet: shake the rating bar
                    val transAnim = ObjectAnimator.ofFloat(that.requireView().findViewById<ScaleRatingBar>(R.id.scaleRatingBar), "translationX",
                        0f, 3f, -3f,5f, -5f ,10f, -10f , 5f , -5f ,0f, 0f, 0f,0f )
                    transAnim.apply {
                        duration = 1500L
                        start()
                    }

                }
            }
        }
    }

    // When an input gains focus, sets the bottom sheet behavior flag: off for the feedback input, on for the email input
    class RateUsFocusListener( private val x: Int, private val that: RateUsFragment) : View.OnFocusChangeListener{
        /**
         * Losing focus changes nothing, so once the feedback input has focus, the sheet ignores
         * drags until the email input gains focus.
         */
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            when(x){
                0->{
                    if(hasFocus){
                        // The dialog's design_bottom_sheet container carries the
                        // BottomSheetBehavior that ExpandedBottomSheetDialog configured on start.
                        that.dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let {
                            val view = BottomSheetBehavior.from(it)
                            view.isDraggable = false
                        }
                    }
                }
                1->{
                    if(hasFocus){
                        that.dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let {

                            BottomSheetBehavior.from(it).isDraggable = true
                        }
                    }
                }
            }
        }
    }
}
