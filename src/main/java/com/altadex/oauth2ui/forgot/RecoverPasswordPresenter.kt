/*
 * Drives a password-recovery screen. It checks the new and confirm password fields as focus leaves
 * them, then submits the recovery with the stored forgot token. On success it shows a dialog, and
 * both confirming and cancelling that dialog sign the user in with the login and the new password.
 * Password-format and mismatch errors go to the matching field, and all other errors go to the
 * base presenter. Call initialize before submitting, since the token and login start empty.
 */
package com.altadex.oauth2ui.forgot

import android.os.Bundle

import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.aauthorization.AuthorizationFlow
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.TextValidatorBox
import com.altadex.oauth2ui.style.SSOEditText
import com.altadex.ssoauth2core.authorization.AuthorizationInteractor
import com.altadex.ssoauth2core.common.SSOAuthorizationCallBack
import com.altadex.ssoauth2core.common.SSOError
import com.altadex.ssoauth2core.common.SSOForgotRecoverCallBack
import com.altadex.ssoauth2core.forgot.ForgotRecoverInteractor

class RecoverPasswordPresenter : BasePresenter<AuthorizationFlow, RecoverView>(), SSOForgotRecoverCallBack, SSOAuthorizationCallBack {

    companion object {
        private const val DIALOG_REQ_CODE = 1
    }

    private var login: String = ""
    private var forgotToken: String = ""

    /**
     * Holds the last submitted pair, which is reused by the retry action and by the sign-in after
     * the success dialog.
     */
    private var newPass = ""
    private var confirmPass = ""

    /**
     * These are fetched from ssoClient only on first use, so nothing is requested until a
     * validation or submit needs it.
     */
    private val mForgotInteractor by lazy { ssoClient.getInteractor<ForgotRecoverInteractor>() }
    private val authorizationInteractor by lazy { ssoClient.getInteractor<AuthorizationInteractor>() }
    private val passValidator by lazy { mForgotInteractor.passwordValidator }

    fun initialize(login: String, forgotToken: String) {
        this.login = login
        this.forgotToken = forgotToken
    }

    fun startRecoverPassword(newPass: String, confirmPass: String) {
        this.newPass = newPass
        this.confirmPass = confirmPass
        mForgotInteractor.executePasswordRecover(newPass, confirmPass, forgotToken, callBack = this)
    }

    fun cancel() {
        flowController.terminate()
    }

    /**
     * Focusing shows the format hint. Leaving an empty field only hides it, while leaving a
     * non-empty field that fails the validator shows the format error.
     */
    fun onNewPassFocusChange(hasFocus: Boolean, text: String) {
        if (hasFocus) {
            view?.showPasswordHint("error_password_format")
        } else {
            if (text.isNotEmpty() && !passValidator.isValidPassword(text)) {
                view?.onNewPassError("error_password_format")
            } else {
                view?.hidePasswordHint()
            }
        }
    }

    fun onConfirmPassFocusChange(hasFocus: Boolean, newPass: String, confirmPass: String) {

        if (!hasFocus) {
            // The mismatch error appears only when both fields are filled; while either field is
            // empty, the confirm hint is hidden instead.
            if (newPass.isNotEmpty() && confirmPass.isNotEmpty() && confirmPass != newPass) {
                view?.onConfirmPassError("error_password_not_match")
            } else {
                view?.hideConfirmPassHint()
            }
        } else {
            view?.hideConfirmPassHint()
        }
    }

    override fun onAuthSuccess() {
        flowController.signInAction()
    }

    override fun onRecoverSuccess() {
        showConfirmDialog("password_reset_success_description", R.drawable.dialog_success, mainAction = "button_ok")
    }

    override fun handleError(error: SSOError, reqCode: Int, message: String?) {
        when (error) {
            SSOError.INVALID_PASSWORD -> view?.onNewPassError("invalid_password_error")
            SSOError.PASSWORD_MISMATCH -> view?.onConfirmPassError("error_passwords_mismatched")
            else -> super.handleError(error, reqCode, message)
        }
    }

    /**
     * Both inputs are wrapped so that setupActivators can tell the view, through buttonIsReady,
     * whether the submit button may be enabled.
     */
    fun provideInputs(newPassEt: SSOEditText, confirmPassEt: SSOEditText) {
        val newPassValidatorBox = TextValidatorBox(newPassEt)
        val confirmPassValidatorBox = TextValidatorBox(confirmPassEt)
        setupActivators(arrayOf(newPassValidatorBox, confirmPassValidatorBox), { value -> view?.buttonIsReady(value) })
    }

    /**
     * Resends the stored pair instead of rereading the fields, so any edits made after the failed
     * attempt are not sent.
     */
    override fun onOopsRetryAction(requestCode: Int) {
        startRecoverPassword(newPass, confirmPass)
    }

    override fun onOopsClosedAction(requestCode: Int) {}

    /**
     * The incoming reqCode is ignored, and the sign-in always uses DIALOG_REQ_CODE.
     */
    override fun onDialogConfirm(reqCode: Int, bundle: Bundle?) {
        authorizationInteractor.authorize(login, newPass, DIALOG_REQ_CODE, this)
    }

    override fun onDialogCancel(reqCode: Int, bundle: Bundle?) {
        authorizationInteractor.authorize(login, newPass, DIALOG_REQ_CODE, this)
    }
}
