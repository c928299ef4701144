/*
 * Screen contract for sign-in: showing or hiding an error, plus button activation.
 */
package com.altadex.oauth2ui.signin

import com.altadex.oauth2ui.common.BaseView
import com.altadex.oauth2ui.common.ButtonActivator

interface SignInView: BaseView, ButtonActivator {

    fun showError(msg: String?)

    fun hideError()

}
