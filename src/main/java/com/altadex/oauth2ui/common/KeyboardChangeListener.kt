/*
 * Callbacks for the soft keyboard being shown or hidden.
 */
package com.altadex.oauth2ui.common

interface KeyboardChangeListener {
    fun onShowKeyboard()
    fun onHideKeyboard()
}
