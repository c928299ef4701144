/*
 * Contract a flow controller offers its screens: starting the flow, reacting to back presses, and
 * surfacing network or server errors and confirmation or phone-change dialogs. Each error method
 * takes an optional event, a request code and the calling fragment's class, so a retry or close
 * can be routed back to the right screen.
 */
package com.altadex.oauth2ui.common

import com.altadex.oauth2ui.misc.EventUtils
import com.altadex.oauth2ui.verify.changeDialog.ChangePhoneDialogInstructions

interface BaseFlow {
    fun start()
    fun handleBackPressed()

    fun showNetworkError(event: EventUtils.Event? = null, requestCode: Int = -1, calledFragmentClass: Class<*>? = null)

    fun showFatalServerError(event: EventUtils.Event? = null, requestCode: Int = -1, calledFragmentClass: Class<*>? = null)

    fun showServerError(event: EventUtils.Event? = null, requestCode: Int = -1, calledFragmentClass: Class<*>? = null)

    fun showServerOtherErrorWithEvent(event: EventUtils.Event? = null, message: String = "",
                                      requestCode: Int = -1, calledFragmentClass: Class<*>? = null)

    fun showConfirmDialog(instructions: SSODialogInstructions)

    fun showChangePhoneDialog(instructions: ChangePhoneDialogInstructions)
}
