/*
 * Holds the colors and button styles used to draw the sign-in screens. Background and status bar
 * colors are read from resources when the object is built. The two button styles are lateinit and
 * the icon and verification colors start at 0, so callers fill them through the setters, as
 * getDefaultTheme does from resource defaults.
 */
package com.altadex.oauth2ui.internal

import android.content.Context
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.style.SSOButtonStyle

class SSOTheme(context: Context) {
    /**
     * Reading this before setMainButtonStyle has run throws UninitializedPropertyAccessException.
     */
    lateinit var ssoMainButtonStyle: SSOButtonStyle

    lateinit var ssoSecondaryButtonStyle: SSOButtonStyle

    fun setMainButtonStyle(ssoButtonStyle: SSOButtonStyle) {
        ssoMainButtonStyle = ssoButtonStyle
    }

    fun setSecondaryButtonStyle(ssoButtonStyle: SSOButtonStyle) {
        ssoSecondaryButtonStyle = ssoButtonStyle
    }

    val backgroundColor: Int = ContextCompat.getColor(context, R.color.background)

    /**
     * Reads the same resource color as backgroundColor.
     */
    val statusBarColor: Int = ContextCompat.getColor(context, R.color.background)

    /**
     * Stays 0, a fully transparent color int, until setIconsColor is called, because the setter is
     * private.
     */
    @ColorInt
    var iconsColor: Int = 0
        private set

    fun setIconsColor(@ColorInt iconsColorInt: Int) {
        this.iconsColor = iconsColorInt
    }

    @ColorInt
    var verificationColor: Int = 0
        private set

    fun setVerificationTheme(@ColorInt verificationColor: Int) {
        this.verificationColor = verificationColor
    }

    companion object {
        @JvmStatic
        fun getDefaultTheme(context: Context): SSOTheme {
            return SSOTheme(context).apply {
                setMainButtonStyle(SSOButtonStyle.Builder(context).setDefaultMainButtonType().build())
                setSecondaryButtonStyle(SSOButtonStyle.Builder(context).setDefaultSecondaryButtonType().build())
                setIconsColor(ContextCompat.getColor(context, R.color.dividers_icons))
                setVerificationTheme(ContextCompat.getColor(context, R.color.sso_green))
            }
        }
    }
}
