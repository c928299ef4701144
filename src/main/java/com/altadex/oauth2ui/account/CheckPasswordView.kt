/*
 * Defines what the password-check screen must provide: showing and hiding errors.
 */
package com.altadex.oauth2ui.account

import com.altadex.oauth2ui.common.BaseView
import com.altadex.oauth2ui.common.ButtonActivator

interface CheckPasswordView: BaseView, ButtonActivator {
    fun showError(msg: String?)
    fun hideError()
}
