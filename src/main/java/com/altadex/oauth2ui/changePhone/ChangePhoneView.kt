/*
 * Lists the calls a phone change screen receives: error text, EditMode, VStatus, the phone and the
 * action button's visibility.
 */
package com.altadex.oauth2ui.changePhone

import com.altadex.oauth2ui.common.BaseView
import com.altadex.oauth2ui.common.ButtonActivator

interface ChangePhoneView : BaseView, ButtonActivator {

    fun showError(msg: String?)

    fun hideError()

    fun setMode(mode: EditMode)

    fun setStatus(status: VStatus)

    fun setPhone(phone: String)

    fun setActionButtonVisibility(visibility: Int)

}
