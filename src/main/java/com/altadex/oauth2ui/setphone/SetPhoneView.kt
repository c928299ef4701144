/*
 * Screen contract the presenter drives; showError receives keys such as invalid_phone_error.
 */
package com.altadex.oauth2ui.setphone

import com.altadex.oauth2ui.common.BaseView
import com.altadex.oauth2ui.common.ButtonActivator

interface SetPhoneView: BaseView, ButtonActivator {
    fun showError(msg:String?)
    fun clearError()
}
