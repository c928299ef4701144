package com.altadex.oauth2ui.common

/**
 * Steps shared by the flows that show the email, SMS and password recovery verification screens.
 */
interface VerificationFlow : BaseFlow {
    /**
     * Called once a verification screen succeeds; email success carries the phone number onward.
     */
    fun onConfirmEmailVerificationSuccess(phone: String)
    fun onConfirmSmsVerificationSuccess()
    fun recoverPasswordAction(login: String, forgotToken: String)
    fun changePhoneAction(phone: String)
}
