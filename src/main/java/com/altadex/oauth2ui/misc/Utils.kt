package com.altadex.oauth2ui.misc

import android.content.Context
import android.util.TypedValue

object Utils {
    /**
     * What a login text holds; see getContentType.
     */
    enum class ContentType { EMAIL, PHONE }

    /**
     * Rounds toward zero, e.g. 4 dp at density 2.75 gives 11 px and 1.5 dp at density 1.5 gives 2
     * px (2.25 cut).
     */
    fun dpToPx(context: Context, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
}
