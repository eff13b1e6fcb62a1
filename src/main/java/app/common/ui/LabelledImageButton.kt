package app.common.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageButton

// an image button that writes its content description under its image, as its word; in white, as it lies on video and photos
class LabelledImageButton(context: Context, attributeSet: AttributeSet?) : AppCompatImageButton(context, attributeSet) {

    /**
     * White, centred text at 10sp, scaled by the user's font size; centring makes the x given to
     * drawText in onDraw the middle of the word.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, resources.displayMetrics)
    }

    /**
     * This reads paint.fontSpacing, so it must stay below the paint: Kotlin runs property
     * initializers and init blocks in the order they are written.
     */
    init {
        // the image moves up to leave the word its line
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + paint.fontSpacing.toInt())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The baseline sits one descent above the bottom edge, so descenders end at the edge. With
        // no content description nothing is drawn, though the padding stays.
        contentDescription?.let { canvas.drawText(it.toString(), width / 2f, height - paint.descent(), paint) }
    }
}
