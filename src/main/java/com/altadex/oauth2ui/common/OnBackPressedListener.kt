package com.altadex.oauth2ui.common

/**
 * A screen that returns true has handled the back press itself, and the flow does nothing more.
 */
interface OnBackPressedListener {
    /**
     * false leaves the press to the flow.
     */
    fun onHandleBackPressed(): Boolean
}
