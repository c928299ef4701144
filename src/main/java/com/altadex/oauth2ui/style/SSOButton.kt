/*
 * Styles the button once, at construction, from the theme's main button style: a rounded
 * background and text colours that fade when the button is disabled.
 */
package com.altadex.oauth2ui.style

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.graphics.ColorUtils
import com.altadex.oauth2ui.SSOProvider
import com.altadex.oauth2ui.misc.Utils

/**
 * Button in the theme's main button style; a disabled button shows its colours faded.
 */
class SSOButton : AppCompatButton {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // The style is read once per button, so the provider's theme must be set before inflation,
        // and later changes don't reach existing buttons.
        val style = SSOProvider.provider.ssoTheme.ssoMainButtonStyle
        background = GradientDrawable().apply {
            cornerRadius = Utils.dpToPx(context, 4f).toFloat()
            color = enabledStates(style.backgroundColor)
        }
        setTextColor(enabledStates(style.textColor))
    }

    /**
     * Order matters because the empty state set matches everything, so it must come last. Example:
     * 0xFF00AA00 becomes 0x6100AA00 when disabled.
     */
    private fun enabledStates(color: Int) = ColorStateList(
        arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
        intArrayOf(ColorUtils.setAlphaComponent(color, 0x61), color)
    )
}
