/*
 * Drives the sign-in screen. It stores the entered credentials and asks the authorization
 * interactor to authorize them, with itself as the callback, then routes the outcome. Success goes
 * to the flow controller's sign-in action, invalid credentials show an error on the view, and a
 * migration error opens a confirm dialog whose confirmation starts migration with the stored email
 * or phone. Retrying after an authorization error replays the stored credentials.
 */
package com.altadex.oauth2ui.signin

import android.os.Bundle
import com.altadex.oauth2ui.aauthorization.AuthorizationFlow
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.TextValidatorBox
import com.altadex.oauth2ui.style.SSOEditText
import com.altadex.ssoauth2core.authorization.AuthorizationInteractor
import com.altadex.ssoauth2core.common.SSOAuthorizationCallBack
import com.altadex.ssoauth2core.common.SSOError

class SignInPresenter : BasePresenter<AuthorizationFlow, SignInView>(),
    SSOAuthorizationCallBack {

    override fun onOopsRetryAction(requestCode: Int) {
        when (requestCode) {
            AUTHORIZATION_ERROR_CODE -> {
                // Credentials stay null until onSignInAction has run once, so a retry before any
                // attempt does nothing.
                loginCredentials?.let {
                    onSignInAction(it.first, it.second)
                }
            }
        }
    }

    override fun onOopsClosedAction(requestCode: Int) {}

    override fun onDialogConfirm(reqCode: Int, bundle: Bundle?) {
        when (reqCode) {
            MIGRATION_ERROR_CODE -> loginCredentials?.let {
                flowController.migrateAction(it.first)
            }
        }
    }

    fun onSignInAction(emailOrPhone: String, password: String) {
        // Saved before authorizing so that retry and migration can reuse them later.
        loginCredentials = Pair(emailOrPhone, password)
        view?.hideError()
        authorizationInteractor.authorize(emailOrPhone, password, AUTHORIZATION_ERROR_CODE, this)
    }

    fun onBannerAction() {
        flowController.onBannerAction()
    }

    override fun onAuthSuccess() {
        flowController.signInAction()
    }

    override fun handleError(error: SSOError, reqCode: Int, message: String?) {
        when (error) {
            SSOError.INVALID_CREDENTIALS -> view?.showError("invalid_credentials")
            SSOError.MIGRATE -> {
                // Confirming this dialog reaches onDialogConfirm with MIGRATION_ERROR_CODE.
                showConfirmDialog("message_migration_account_exists", null, null, "button_update_password", "button_cancel", MIGRATION_ERROR_CODE)
            }
            else -> super.handleError(error, reqCode, message)
        }
    }

    /**
     * Passes whatever value setupActivators reports for the two inputs straight to the view's
     * buttonIsReady.
     */
    fun provideInputs(emailEt: SSOEditText, passwordEt: SSOEditText) {
        val emailValidatorBox = TextValidatorBox(emailEt)
        val passValidatorBox = TextValidatorBox(passwordEt)
        setupActivators(arrayOf(emailValidatorBox, passValidatorBox)) {
            v -> view?.buttonIsReady(v)
        }
    }

    /**
     * Created on first use from ssoClient.
     */
    private val authorizationInteractor: AuthorizationInteractor by lazy {
        ssoClient.run {
            getInteractor<AuthorizationInteractor>()
        }
    }

    private var loginCredentials: Pair<String, String>? = null

    companion object {
        private const val AUTHORIZATION_ERROR_CODE = 1
        private const val MIGRATION_ERROR_CODE = 2
    }
}
