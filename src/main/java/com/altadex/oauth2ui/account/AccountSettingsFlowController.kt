/*
 * Drives navigation for the account settings area by swapping fragments through the shared
 * navigator. The settings fragment is added as the root without a back-stack entry, and each
 * sub-screen is pushed with replaceWithBackStack. A phone change first goes through
 * CheckPasswordFragment. After that, passwordCheckedAction uses the cached user profile to pick
 * either the change-phone screen or the set-phone screen. Back presses return phone-editing
 * screens straight to settings and otherwise pop the stack, finishing the flow when goBack returns
 * false.
 */
package com.altadex.oauth2ui.account

import com.altadex.oauth2ui.changePassword.ChangePasswordFragment
import com.altadex.oauth2ui.changePhone.ChangePhoneFragment
import com.altadex.oauth2ui.changePhone.ChangePhoneVerificationFragment
import com.altadex.oauth2ui.changePhone.EditMode
import com.altadex.oauth2ui.changePhone.VStatus
import com.altadex.oauth2ui.common.BaseFlowImpl
import com.altadex.oauth2ui.common.Navigator
import com.altadex.oauth2ui.setphone.CloseMode
import com.altadex.oauth2ui.setphone.SetPhoneFragment
import com.altadex.oauth2ui.verify.SmsVerificationFragment
import com.altadex.ssoauth2core.SSOClient
import com.altadex.ssoauth2core.profile.ProfileManager

class AccountSettingsFlowController(ssoClient: SSOClient, navigator: Navigator) :
    BaseFlowImpl(ssoClient, navigator), AccountSettingsFlow {


    override fun start() {
        navigator.addWithoutBackStack(AccountSettingsFragment())
    }


    override fun onConfirmEmailVerificationSuccess(phone: String) {

    }

    /**
     * Returns to the settings screen after SMS confirmation instead of stepping back through the
     * phone screens one by one.
     */
    override fun onConfirmSmsVerificationSuccess() {
        navigator.backTo(AccountSettingsFragment.newInstance())
    }

    override fun recoverPasswordAction(login: String, forgotToken: String) {

    }


    override fun checkPhoneChangeAction(phone: String) {
        navigator.replaceWithBackStack( CheckPasswordFragment.newInstance(phone))
    }

    override fun passwordCheckedAction(phone: String) {
        // Nothing happens when no profile is cached. A non-empty phone, for example an existing
        // number whose profile has isPhoneVerified true, opens the change screen as VERIFIED. An
        // empty phone opens the set-phone screen with CloseMode.BACK.
        ssoClient.mLastCurrentUserProfile?.let { profile ->
            if (phone.isNotEmpty()) {
                val status =
                    if (profile.isPhoneVerified) VStatus.VERIFIED else VStatus.UNVERIFIED
                needToChangePhoneAction(phone, status)
            } else {
                needToSetPhoneAction(CloseMode.BACK)
            }
        }
    }

    override fun showAccountChangePasswordFragment() {
        navigator.replaceWithBackStack(ChangePasswordFragment())
    }

    override fun onChangePasswordSuccess() {
        navigator.backTo(AccountSettingsFragment())
    }

    override fun onEmailAlreadyRegistered() {

    }

    override fun phoneWasChanged(phone: String) {
        navigator.replaceWithBackStack(ChangePhoneVerificationFragment.newInstance(phone))
    }

    override fun needToSetPhoneAction(mode: CloseMode) {
        navigator.replaceWithBackStack(SetPhoneFragment.newInstance(mode))
    }

    override fun needToChangePhoneAction(phone: String, status: VStatus) {
        navigator.replaceWithBackStack(ChangePhoneFragment.newInstance(phone, status, EditMode.INFO))
    }

    override fun changePhoneAction(phone: String) {
        // Starts SMS verification of the new number against the current actual profile.
        navigator.replaceWithBackStack(SmsVerificationFragment.newInstance(phone, ProfileManager.ProfileType.CURRENT_ACTUAL_PROFILE))
    }


    override fun handleBackPressed() {
        // When the navigator has already handled back, nothing more is done here.
        if (!navigator.isBackConsumed) {
            when (getBackScreen()) {
                BackScreen.ACCOUNT_SETTINGS -> {
                        navigator.backTo(AccountSettingsFragment.newInstance())
                    }
                    BackScreen.DEFAULT -> {
                        // When goBack returns false, the flow is finished instead.
                        if (!navigator.goBack()) {
                            finish()
                        }
                    }
                }
            }
        }


    // Phone-editing screens return straight to the account settings screen on back.
    private fun getBackScreen(): BackScreen {
        return when (navigator.currentFragment) {
            is ChangePhoneFragment,
            is SmsVerificationFragment,
            is SetPhoneFragment -> BackScreen.ACCOUNT_SETTINGS

            else -> BackScreen.DEFAULT
        }
    }

}
