/*
 * Defines what the sign-up presenter calls on the screen to show or hide field errors and hints,
 * receiving messages as plain strings; button readiness comes from ButtonActivator.
 */
package com.altadex.oauth2ui.signup

import com.altadex.oauth2ui.common.BaseView
import com.altadex.oauth2ui.common.ButtonActivator

/**
 * View which shows the registration UI
 */

internal interface SignUpView : BaseView, ButtonActivator {
    fun setEmailError(msg: String)
    fun setPhoneError(msg: String)
    fun setPasswordError(msg: String)
    fun hideEmailError()
    fun hidePhoneError()
    fun hidePasswordHint()
    fun showPassErrorHint(value: String)
    fun showPassDefaultHint(value: String)
    fun setUserNameHint(value: String)
    fun hideUserNameHint()
    fun setPhoneHint(value: String)
}
