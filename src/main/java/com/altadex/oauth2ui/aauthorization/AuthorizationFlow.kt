/*
 * Declares the navigation actions of the authorization flow, on top of BaseFlow and the shared
 * verification steps. Screens call these when the user signs in or up, adds or manages accounts,
 * logs out, has to set a phone, recovers a password or migrates an account.
 */
package com.altadex.oauth2ui.aauthorization

import com.altadex.oauth2ui.common.BaseFlow
import com.altadex.oauth2ui.common.VerificationFlow
import com.altadex.oauth2ui.setphone.CloseMode

/**
 * Navigation of the sign in, sign up, account picking and password recovery screens.
 */
interface AuthorizationFlow : BaseFlow, VerificationFlow {
    fun addAccountAction()
    fun signUpFromSignIn()
    fun signInFromSignUp()
    fun manageAccountsAction()
    fun manageAccountsEmptyListAction()
    fun logoutAction()
    fun needToSetPhoneAction(mode: CloseMode)
    fun onAboutBannerAction(url: String)
    fun signedUpAction(email: String, phone: String?)
    fun forgotPasswordAction()
    /**
     * Both flags default to false, so a caller passes only the ones it needs.
     */
    fun signInAction(showCongratulations: Boolean = false, needToPhoneVerification: Boolean = false)
    fun onCongratulationsFinished()
    fun phoneConfirmAction(phone: String)
    fun emailConfirmAction(email: String)
    fun terminate()
    fun onBannerAction()
    fun privacyPolicyAction()
    fun termsAndConditionsAction()
    fun migrateAction(email: String)
}
