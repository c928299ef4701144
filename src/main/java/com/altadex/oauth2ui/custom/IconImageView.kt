package com.altadex.oauth2ui.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.altadex.oauth2ui.SSOProvider

/**
 * Icon that can take the theme's icons colour; without tint the image keeps its own colours.
 */
class IconImageView : AppCompatImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun applyThemeTintColor(enable: Boolean) {
        // An Int colour filter uses SRC_ATOP, so the whole icon is drawn in the theme colour. The
        // colour is read at each call.
        if (enable) setColorFilter(SSOProvider.provider.ssoTheme.iconsColor) else clearColorFilter()
    }
}
