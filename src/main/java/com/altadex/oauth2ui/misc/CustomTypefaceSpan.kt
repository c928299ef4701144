package com.altadex.oauth2ui.misc

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Span that draws and measures its text in the given typeface (a font resource, which the
 * family-name TypefaceSpan can't take before API 28).
 */
class CustomTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {
    /**
     * Both draw and measure use the typeface, so the measured width matches the glyphs drawn.
     */
    override fun updateDrawState(tp: TextPaint) {
        tp.typeface = typeface
    }

    override fun updateMeasureState(tp: TextPaint) {
        tp.typeface = typeface
    }
}
