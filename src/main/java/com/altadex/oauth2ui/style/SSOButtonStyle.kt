/*
 * Holds a background and text colour pair, built by a Builder whose default methods read colour
 * resources through the given context.
 */
package com.altadex.oauth2ui.style

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.altadex.oauth2ui.R

/**
 * Colours of an SSO button; the Builder starts from nothing and a default type fills both.
 */
class SSOButtonStyle private constructor(@ColorInt val backgroundColor: Int, @ColorInt val textColor: Int) {

    class Builder(private val context: Context) {
        /**
         * Both colours stay 0, fully transparent, if build runs before a default type is set.
         * Calling both default methods keeps the values of the last one called.
         */
        @ColorInt
        private var backgroundColor = 0
        @ColorInt
        private var textColor = 0

        fun setDefaultMainButtonType(): Builder = apply {
            backgroundColor = color(R.color.sso_green)
            textColor = color(R.color.white)
        }

        fun setDefaultSecondaryButtonType(): Builder = apply {
            backgroundColor = color(R.color.background)
            textColor = color(R.color.sso_green)
        }

        fun build(): SSOButtonStyle = SSOButtonStyle(backgroundColor, textColor)

        private fun color(@ColorRes id: Int) = ContextCompat.getColor(context, id)
    }
}
