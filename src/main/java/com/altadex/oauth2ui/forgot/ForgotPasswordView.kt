/*
 * Screen contract: error display plus button-readiness control from ButtonActivator.
 */
package com.altadex.oauth2ui.forgot

import com.altadex.oauth2ui.common.BaseView
import com.altadex.oauth2ui.common.ButtonActivator

interface ForgotPasswordView : BaseView, ButtonActivator {
    fun onError(msg: String?)
}
