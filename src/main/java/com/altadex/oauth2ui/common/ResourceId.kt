package com.altadex.oauth2ui.common

import androidx.annotation.LayoutRes

/**
 * Content layout that ToolbarDelegate inflates under the toolbar.
 */
interface ResourceId {
    /**
     * Must be a layout resource; the annotation lets lint check it.
     */
    @get:LayoutRes
    val provideContentResourceId: Int
}
