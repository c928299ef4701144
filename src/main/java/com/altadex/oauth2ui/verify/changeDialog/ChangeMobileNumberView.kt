/*
 * Contract the change-number dialog implements so its submit button can be enabled or disabled.
 */
package com.altadex.oauth2ui.verify.changeDialog

interface ChangeMobileNumberView {

    fun buttonIsReady(isValid: Boolean)
}
