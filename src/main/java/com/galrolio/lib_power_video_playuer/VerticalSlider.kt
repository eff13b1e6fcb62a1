/*
 * Shows progress/max as a fill rising from the bottom and lets touch set that progress. Both
 * setters clamp and redraw, and onDraw lays out the drawables from the current size each time.
 */
package com.galrolio.lib_power_video_playuer

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import app.player.gesture.VerticalSliderInit

// a slider filled from the bottom: firstResource is the track, secondResource the filled part, thirdResource the thumb
class VerticalSlider(context: Context, attributeSet: AttributeSet?) : View(context, attributeSet) {

    var firstResource: Drawable? = null
    var secondResource: Drawable? = null
    var thirdResource: Drawable? = null

    /**
     * A negative value becomes 0. Lowering max below progress pulls progress down: progress 80,
     * then max set to 50, gives progress 50.
     */
    var max = 100
        set(value) {
            field = if (value < 0) 0 else value
            if (progress > field) progress = field
            invalidate()
        }

    var progress = 0
        set(value) {
            field = value.coerceIn(0, max)
            invalidate()
        }

    init {
        val a = context.obtainStyledAttributes(attributeSet, R.styleable.VerticalSlider)
        VerticalSliderInit(
            this,
            a.getResourceId(R.styleable.VerticalSlider_firstResource, -1),
            context,
            a.getResourceId(R.styleable.VerticalSlider_secondResource, -1),
            a.getResourceId(R.styleable.VerticalSlider_thirdResource, -1)
        ).invoke()
        a.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Fill top measured from the top edge: height 200, progress 25 and max 100 give 150,
        // filling the bottom 50 px; max 0 fills nothing.
        val level = if (max > 0) height - height * progress / max else height
        firstResource?.run {
            setBounds(0, 0, width, height)
            draw(canvas)
        }
        secondResource?.run {
            setBounds(0, level, width, height)
            draw(canvas)
        }
        thirdResource?.run {
            // Square thumb with sides equal to the view's width, centred on the fill top and kept
            // inside the view: width 40, height 200 and level 150 give bounds 130..170.
            val top = (level - width / 2).coerceIn(0, (height - width).coerceAtLeast(0))
            setBounds(0, top, width, top + width)
            draw(canvas)
        }
    }

    /**
     * The slider's own drawables must be accepted so that their invalidations redraw this view.
     */
    override fun verifyDrawable(who: Drawable): Boolean =
        who === firstResource || who === secondResource || who === thirdResource || super.verifyDrawable(who)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A height of 0 would divide by zero below.
        if (!isEnabled || height == 0) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                // Finger height scaled to max: height 200, y 50 and max 100 give 75; the setter
                // clamps drags past the ends.
                progress = ((height - event.y) * max / height).toInt()
            }
        }
        return true
    }

    companion object {
        fun loadResource(slider: VerticalSlider, context: Context, resId: Int): Drawable? {
            return ContextCompat.getDrawable(context, resId)?.also { it.callback = slider }
        }
    }
}
