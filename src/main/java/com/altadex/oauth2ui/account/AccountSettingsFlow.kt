/*
 * Declares the navigation actions that account settings screens call on their flow: phone check,
 * change and set, password change, and the outcomes these screens report back.
 */
package com.altadex.oauth2ui.account

import com.altadex.oauth2ui.changePhone.VStatus
import com.altadex.oauth2ui.common.BaseFlow
import com.altadex.oauth2ui.common.VerificationFlow
import com.altadex.oauth2ui.setphone.CloseMode

interface AccountSettingsFlow : BaseFlow, VerificationFlow {
    fun checkPhoneChangeAction(phone: String)
    fun passwordCheckedAction(phone: String)
    fun showAccountChangePasswordFragment()
    fun onChangePasswordSuccess()
    fun onEmailAlreadyRegistered()
    fun phoneWasChanged(phone: String)
    fun needToSetPhoneAction(mode: CloseMode)
    fun needToChangePhoneAction(phone: String, status: VStatus)
}
