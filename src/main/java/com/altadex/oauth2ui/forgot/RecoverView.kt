/*
 * Defines the callbacks a password-recovery screen implements to show or hide errors and hints for
 * the new and confirmation password fields.
 */
package com.altadex.oauth2ui.forgot

import com.altadex.oauth2ui.common.BaseView
import com.altadex.oauth2ui.common.ButtonActivator

interface RecoverView : BaseView, ButtonActivator {

    fun onNewPassError(msg:String?)

    fun onConfirmPassError(msg:String?)

    fun showPasswordHint(msg: String?)

    fun showConfirmPassHint(msg: String?)

    fun hidePasswordHint()

    fun hideConfirmPassHint()
}
