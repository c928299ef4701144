/*
 * Screen contract through which the presenter sets or clears error and hint text on the three
 * password fields.
 */
package com.altadex.oauth2ui.changePassword

import com.altadex.oauth2ui.common.BaseView
import com.altadex.oauth2ui.common.ButtonActivator

interface ChangePasswordView: BaseView, ButtonActivator {
    fun setOldPasswordError(msg: String)
    fun setNewPasswordError(msg: String)
    fun setRetypePasswordError(msg: String)
    fun showNewPassDefaultHint(msg: String)
    fun hideRetypeHint()
    fun hidePasswordHint()

}
