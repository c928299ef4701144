package com.altadex.oauth2ui

import com.altadex.oauth2ui.aauthorization.PreparationCallback

/**
 * Extends preparation events with the switch outcome, either switched directly or sent to
 * verification.
 */
interface SwitchAccountCallBack : PreparationCallback {
    fun onSwitchComplete()
    fun onVerificationStart()
}
