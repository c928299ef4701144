package com.altadex.oauth2ui.style

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Edit text of the SSO screens; it takes its look from the layout and the activity theme.
 */
class SSOEditText : AppCompatEditText {
    /**
     * No styling is added here, so every constructor behaves like AppCompatEditText.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
