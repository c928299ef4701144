/*
 * Callbacks an account settings screen implements to show name, email and phone, and to report
 * name-update results.
 */
package com.altadex.oauth2ui.account

import com.altadex.oauth2ui.common.BaseView

interface AccountSettingsView : BaseView {
    fun setUserName(name: String)
    fun setEmail(email: String)
    fun setPhone(phone: String)
    fun onSuccessUpdateUserName()
    fun onFailureUpdateUserName(message: String?)
}
