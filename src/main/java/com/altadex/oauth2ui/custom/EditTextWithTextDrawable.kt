package com.altadex.oauth2ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import com.altadex.oauth2ui.misc.TextChangeListener

/**
 * Edit text with a word drawn at its end as a clickable icon (for example "Save"). The icon shows
 * once the user edits the text and stays until hideTextIcon; a tap on it reaches the listener.
 */
class EditTextWithTextDrawable : AppCompatEditText {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    interface OnDrawableClickListener {
        fun onDrawableClick()
    }

    private var onDrawableClickListener: OnDrawableClickListener? = null
    private var iconText = ""
    private var iconTypeface: Typeface? = null

    /**
     * Index 2 of the relative drawables is the end one; null means the icon is hidden.
     */
    private val textIcon: Drawable?
        get() = compoundDrawablesRelative[2]

    init {
        // Only typing shows the icon; text set by code while the field has no focus does not.
        addTextChangedListener(object : TextChangeListener {
            override fun onTextChanged(s: String) {
                // The null check stops every keystroke from rebuilding a visible icon.
                if (hasFocus() && textIcon == null) showTextIcon()
            }
        })
    }

    fun setOnDrawableClickListener(listener: OnDrawableClickListener) {
        onDrawableClickListener = listener
    }

    fun setIconText(text: String) {
        iconText = text
        // A hidden icon is not shown; it picks up the new text the next time it appears.
        if (textIcon != null) showTextIcon()
    }

    fun setIconTypeface(typeface: Typeface?) {
        iconTypeface = typeface
        if (textIcon != null) showTextIcon()
    }

    fun hideTextIcon() {
        // Clears all four compound drawables, not only the end one.
        setCompoundDrawablesRelative(null, null, null, null)
    }

    private fun showTextIcon() {
        // Copies the field's paint so the word matches its text size; the typeface falls back to
        // the field's own.
        val iconPaint = Paint(paint).apply {
            typeface = iconTypeface ?: this@EditTextWithTextDrawable.typeface
            color = currentTextColor
        }
        // The intrinsic-bounds variant sizes the drawable from the word; with empty bounds it
        // would not be placed.
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, TextDrawable(iconText, iconPaint), null)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The end drawable sits in the right padding; touches there belong to the icon, and a
        // release there is its click.
        if (textIcon != null && event.x >= width - totalPaddingRight) {
            if (event.action == MotionEvent.ACTION_UP) onDrawableClickListener?.onDrawableClick()
            // ACTION_DOWN is consumed too, so a tap on the icon neither moves the cursor nor
            // reaches the field.
            return true
        }
        return super.onTouchEvent(event)
    }

    private class TextDrawable(private val text: String, private val textPaint: Paint) : Drawable() {
        override fun draw(canvas: Canvas) {
            // drawText takes the baseline; ascent is negative, so for ascent -30 and top 0 the
            // baseline is 30 and the text starts at the top.
            canvas.drawText(text, bounds.left.toFloat(), bounds.top - textPaint.fontMetrics.ascent, textPaint)
        }

        /**
         * Rounded down, so a measured 41.7 gives 41.
         */
        override fun getIntrinsicWidth() = textPaint.measureText(text).toInt()

        /**
         * For ascent -30 and descent 8 the height is 38.
         */
        override fun getIntrinsicHeight() = textPaint.fontMetricsInt.let { it.descent - it.ascent }

        override fun setAlpha(alpha: Int) {
            textPaint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            textPaint.colorFilter = colorFilter
        }

        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
