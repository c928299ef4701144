/*
 * Builds a row of six code fields by inflating verification_code_layout into this LinearLayout,
 * and lets callers recolor their underlines. Every constructor inflates, so the six TextViews
 * exist once construction ends, whichever constructor the framework picks. setUnderlinesColor
 * builds one drawable through getStrokeLineDrawable and sets it as the background of each field.
 */
package com.altadex.oauth2ui.custom

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.RequiresApi

import com.altadex.oauth2ui.R

class VerificationCodeView : LinearLayout {

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.verification_code_layout, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.verification_code_layout, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.verification_code_layout, this, true)
    }

    /**
     * The framework's four-argument LinearLayout constructor exists only from API 21, hence the
     * annotation.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.verification_code_layout, this, true)
    }

    fun setUnderlinesColor(@ColorInt color: Int) {
        // getDimension returns pixels as a float, and toInt truncates, so 2.75 px becomes 2.
        val underlineHeight = resources.getDimension(R.dimen.underline_height).toInt()

        // Negative insets push the left, top and right strokes out of bounds, leaving only the bottom underline
        val strokeLineDrawable =
            getStrokeLineDrawable(color, underlineHeight, -underlineHeight, -underlineHeight, -underlineHeight, 0)

        // One drawable object is assigned to all six fields, and each id must be in the inflated
        // layout or this line throws.
        findViewById<TextView>(R.id.codeEt1).background = strokeLineDrawable
        findViewById<TextView>(R.id.codeEt2).background = strokeLineDrawable
        findViewById<TextView>(R.id.codeEt3).background = strokeLineDrawable
        findViewById<TextView>(R.id.codeEt4).background = strokeLineDrawable
        findViewById<TextView>(R.id.codeEt5).background = strokeLineDrawable
        findViewById<TextView>(R.id.codeEt6).background = strokeLineDrawable
    }

    /**
     * The layer exists only so insets can move the rectangle's edges. With size 4 and insets -4,
     * -4, -4, 0, the left, top and right strokes sit 4 px outside the bounds while the bottom
     * stays on the edge.
     */
    private fun getStrokeLineDrawable(
        @ColorInt colorStroke: Int,
        size: Int,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ): Drawable {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        // Only a stroke is set, with no fill color.
        gradientDrawable.setStroke(size, colorStroke)

        val layerDrawable = LayerDrawable(arrayOf<Drawable>(gradientDrawable))
        layerDrawable.setLayerInset(0, left, top, right, bottom)

        return layerDrawable
    }

}
