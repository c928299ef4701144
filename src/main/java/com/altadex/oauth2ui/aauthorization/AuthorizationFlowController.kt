/*
 * Drives the authorization screens. start picks the first fragment from the start type, and each
 * override turns a screen's callback into a navigator transition. Forward steps use
 * replaceWithBackStack, so back returns to the previous screen. Root and verification screens use
 * addWithoutBackStack, and for them handleBackPressed maps the current fragment to a BackScreen
 * target. Sign-in completion reads the shared profile cache and routes through email and phone
 * verification first; only then does it store the account as default and clear the cache.
 */
package com.altadex.oauth2ui.aauthorization

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.altadex.oauth2ui.accountPicker.AccountPickerFragment
import com.altadex.oauth2ui.common.BaseFlowImpl
import com.altadex.oauth2ui.common.FragmentNavigator
import com.altadex.oauth2ui.common.Navigator
import com.altadex.oauth2ui.forgot.EmailConfirmFragment
import com.altadex.oauth2ui.forgot.ForgotPasswordFragment
import com.altadex.oauth2ui.forgot.RecoverPasswordFragment
import com.altadex.oauth2ui.forgot.SmsConfirmFragment
import com.altadex.oauth2ui.license.AboutSSOFragment
import com.altadex.oauth2ui.license.LicenseInfoFragment
import com.altadex.oauth2ui.manageAccounts.ManageAccountsFragment
import com.altadex.oauth2ui.migrate.MigrateSSOFragment
import com.altadex.oauth2ui.setphone.CloseMode
import com.altadex.oauth2ui.setphone.SetPhoneFragment
import com.altadex.oauth2ui.signin.SignInFragment
import com.altadex.oauth2ui.signup.SignUpFragment
import com.altadex.oauth2ui.verify.CongratulationsFragment
import com.altadex.oauth2ui.verify.EmailVerificationFragment
import com.altadex.oauth2ui.verify.SmsVerificationFragment
import com.altadex.ssoauth2core.SSOClient
import com.altadex.ssoauth2core.profile.ProfileManager.ProfileType

/**
 * inputData is read only in MIGRATE mode, for the email; type also steers back navigation in
 * getBackScreen.
 */
internal class AuthorizationFlowController(ssoClient: SSOClient,
                                           navigator: Navigator,
                                           val type: AuthorizationActivity.START_TYPE,
                                           private val inputData: Bundle? = null) : BaseFlowImpl(ssoClient, navigator), AuthorizationFlow {

    override fun start() {
        when (type) {
            AuthorizationActivity.START_TYPE.AUTHORIZE -> {
                if (ssoClient.userAccountWorker.isExistAccounts) {
                    // The flag is true only when the client prevents closing and no current
                    // account email is set, the same condition under which handleBackPressed calls
                    // moveTaskToHome instead of finishing.
                    navigator.addWithoutBackStack(AccountPickerFragment.newInstance(ssoClient.preventCloseable && ssoClient.userAccountWorker.currentEmail == null))
                } else {
                    navigator.addWithoutBackStack(SignUpFragment.newInstance(ssoClient.preventCloseable && ssoClient.userAccountWorker.currentEmail == null))
                }
            }

            AuthorizationActivity.START_TYPE.ADD_ACCOUNT -> navigator.addWithoutBackStack(AccountPickerFragment.newInstance())

            AuthorizationActivity.START_TYPE.MANAGE_ACCOUNT -> navigator.addWithoutBackStack(ManageAccountsFragment.newInstance())

            AuthorizationActivity.START_TYPE.SWITCH_ACCOUNT -> {
                // Without a cached profile the method returns and no screen is added.
                val profile = ssoClient.profileManager.profileCache.userProfile ?: return
                // Email is checked before phone. Phone verification applies only when the client
                // has it enabled, and a fully verified profile finishes the flow at once.
                if (!profile.isEmailVerified) {
                    navigator.addWithoutBackStack(EmailVerificationFragment.newInstance(profile.email, profile.phone))
                } else if (!profile.isPhoneVerified && ssoClient.hasPhoneVerification) {
                    startPhoneVerification(profile.phone, CloseMode.CLOSE)
                } else {
                    finish()
                }
            }

            AuthorizationActivity.START_TYPE.MIGRATE -> {
                // The caller must supply the email under email_key; a missing bundle or key makes
                // the !! throw.
                val email = inputData?.getString("email_key")!!
                navigator.addWithoutBackStack(MigrateSSOFragment.newInstance(email))
            }
            else -> {}
        }
    }

    override fun addAccountAction() {
        navigator.replaceWithBackStack(SignUpFragment.newInstance())
    }

    override fun signUpFromSignIn() {
        (navigator as FragmentNavigator).replaceWithBackStack(SignUpFragment.newInstance(), true)
    }

    override fun signInFromSignUp() {
        (navigator as FragmentNavigator).replaceWithBackStack(SignInFragment.newInstance(), true)
    }

    override fun manageAccountsAction() {
        navigator.replaceWithBackStack(ManageAccountsFragment.newInstance())
    }

    override fun onConfirmEmailVerificationSuccess(phone: String) {
        // A non-empty phone forces phone verification even if the profile already shows it
        // verified; phone "" passes false and leaves signInAction to decide from the profile
        // flags.
        signInAction(showCongratulations = true, needToPhoneVerification = !phone.isEmpty())
    }

    private fun startCongratulationsAction() {
        navigator.replaceWithBackStack(CongratulationsFragment.newInstance())
    }

    override fun manageAccountsEmptyListAction() {
        when {
            // Returns to the account picker while any account remains, otherwise to sign up.
            ssoClient.userAccountWorker.isExistAccounts -> navigator.backTo(AccountPickerFragment.newInstance(ssoClient.preventCloseable))
            else -> navigator.backTo(SignUpFragment.newInstance(ssoClient.preventCloseable))
        }
    }

    override fun logoutAction() {
        navigator.backTo(SignInFragment.newInstance())
    }

    override fun needToSetPhoneAction(mode: CloseMode) {
        navigator.addWithoutBackStack(SetPhoneFragment.newInstance(mode))
    }

    override fun onAboutBannerAction(url: String) {
        // The URL opens through an ACTION_VIEW intent handed to the flow callback; with no
        // callback set, nothing happens.
        val i = Intent()
        with(i) {
            action = Intent.ACTION_VIEW
            data = Uri.parse(url)
        }
        flowCallBack?.onStartIntent(i)
    }

    override fun handleBackPressed() {
        // A back press the navigator reports as consumed stops here, before any screen mapping.
        if (navigator.isBackConsumed) {
            return
        }
        when (getBackScreen()) {
            BackScreen.DEFAULT -> {
                // When goBack returns false, the flow calls moveTaskToHome if closing is prevented
                // and no account email is set, and finishes otherwise.
                if (!navigator.goBack()) {
                    when {
                        ssoClient.preventCloseable && ssoClient.userAccountWorker.currentEmail == null
                        -> flowCallBack?.moveTaskToHome()
                        else -> finish()
                    }
                }
            }
            BackScreen.SIGN_IN -> navigator.backTo(SignInFragment.newInstance())
            BackScreen.ACCOUNT_PICKER -> navigator.backTo(AccountPickerFragment.newInstance())
            BackScreen.NEED_SELECT_ACCOUNT -> manageAccountsEmptyListAction()
            BackScreen.ClOSE -> finish()
        }
    }

    /**
     * Maps the visible fragment to a back target. For example, SmsVerificationFragment under a
     * SWITCH_ACCOUNT start yields ClOSE, and in any other mode ACCOUNT_PICKER. Confirmation,
     * recovery and migration screens return to sign in unless the flow started in MIGRATE mode.
     */
    private fun getBackScreen(): BackScreen {
        return when (navigator.currentFragment) {
            is EmailConfirmFragment,
            is SmsConfirmFragment,
            is RecoverPasswordFragment,
            is MigrateSSOFragment -> {
                if (type == AuthorizationActivity.START_TYPE.MIGRATE) {
                    BackScreen.ACCOUNT_PICKER
                } else {
                    BackScreen.SIGN_IN
                }
            }
            is SmsVerificationFragment -> {
                if (type == AuthorizationActivity.START_TYPE.SWITCH_ACCOUNT) {
                    BackScreen.ClOSE
                } else {
                    BackScreen.ACCOUNT_PICKER
                }
            }
            is ManageAccountsFragment -> if (ssoClient.userAccountWorker.currentEmail == null) BackScreen.NEED_SELECT_ACCOUNT else BackScreen.DEFAULT
            else -> BackScreen.DEFAULT
        }
    }

    override fun onConfirmSmsVerificationSuccess() {
        signInAction(showCongratulations = true)
    }

    override fun signedUpAction(email: String, phone: String?) {
        navigator.replaceWithBackStack(EmailVerificationFragment.newInstance(email, phone))
    }

    override fun forgotPasswordAction() {
        navigator.replaceWithBackStack(ForgotPasswordFragment.newInstance())
    }

    /**
     * Order matters here. An unverified email goes back to email verification, then phone
     * verification follows, and only a fully verified profile with a token is stored as the
     * default account.
     */
    override fun signInAction(showCongratulations: Boolean, needToPhoneVerification: Boolean) {
        val profileCache = ssoClient.profileManager.profileCache
        val profile = profileCache.userProfile
        val token = profileCache.token
        // Without both a profile and a token, nothing is stored and the flow goes straight to
        // congratulations or finish.
        if (profile != null && token != null) {
            if (!profile.isEmailVerified) {
                signedUpAction(profile.email, profile.phone)
                return
            }
            // This parses as needToPhoneVerification || (!isPhoneVerified &&
            // hasPhoneVerification). So a verified phone with needToPhoneVerification true is
            // still verified again, while an unverified phone is skipped when the client has no
            // phone verification.
            if (needToPhoneVerification || !profile.isPhoneVerified && ssoClient.hasPhoneVerification) {
                startPhoneVerification(profile.phone, CloseMode.BACK)
                return
            }
            // The account is saved before the cache is cleared, since the profile and the token
            // both come from that cache.
            ssoClient.userAccountWorker.setupAccountAsDefault(profile, token)
            profileCache.clear()
        }
        if (showCongratulations) {
            startCongratulationsAction()
        } else {
            finish()
        }
    }

    private fun startPhoneVerification(phone: String?, mode: CloseMode) {
        // A null or empty phone leads to the set-phone screen with the given mode instead of SMS
        // verification.
        if (phone.isNullOrEmpty()) {
            needToSetPhoneAction(mode)
        } else {
            // This verification targets the cached profile, whereas changePhoneAction targets the
            // current actual profile.
            navigator.addWithoutBackStack(SmsVerificationFragment.newInstance(phone, ProfileType.CASHED_PROFILE))
        }
    }

    override fun onCongratulationsFinished() {
        finish()
    }

    override fun changePhoneAction(phone: String) {
        navigator.replaceWithBackStack(SmsVerificationFragment.newInstance(phone, ProfileType.CURRENT_ACTUAL_PROFILE))
    }

    override fun recoverPasswordAction(login: String, forgotToken: String) {
        navigator.replaceWithBackStack(RecoverPasswordFragment.newInstance(login, forgotToken))
    }

    override fun phoneConfirmAction(phone: String) {
        navigator.replaceWithBackStack(SmsConfirmFragment.newInstance(phone))
    }

    override fun emailConfirmAction(email: String) {
        navigator.replaceWithBackStack(EmailConfirmFragment.newInstance(email))
    }

    override fun terminate() {
        // The stack is cleared first, so the sign-up screen that addAccountAction pushes has
        // nothing beneath it.
        navigator.clearBackStack()
        addAccountAction()
    }

    override fun onBannerAction() {
        navigator.replaceWithBackStack(AboutSSOFragment.newInstance())
    }

    override fun privacyPolicyAction() {
        navigator.replaceWithBackStack(LicenseInfoFragment.newInstance(LicenseInfoFragment.START_TYPE.PRIVACY_POLICY))
    }

    override fun termsAndConditionsAction() {
        navigator.replaceWithBackStack(LicenseInfoFragment.newInstance(LicenseInfoFragment.START_TYPE.TERMS_AND_CONDITIONS))
    }

    override fun migrateAction(email: String) {
        navigator.replaceWithBackStack(MigrateSSOFragment.newInstance(email))
    }
}
