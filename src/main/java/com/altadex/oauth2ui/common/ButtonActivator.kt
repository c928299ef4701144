package com.altadex.oauth2ui.common

/**
 * Lets a presenter enable or disable the main button once its inputs are valid.
 */
interface ButtonActivator {
    /**
     * true enables the main button and false disables it; it can be called again whenever validity
     * changes.
     */
    fun buttonIsReady(valid: Boolean)
}
