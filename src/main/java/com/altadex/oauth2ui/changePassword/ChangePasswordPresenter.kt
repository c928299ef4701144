/*
 * Runs a change-password screen. Three password fields are checked as focus moves, and the submit
 * button is enabled through activators. The request goes to the core interactor, and its result
 * becomes either a field error or a success dialog. The values of the last submitted request are
 * kept so that a retry resends them. Closing the success dialog in either way ends the flow.
 */
package com.altadex.oauth2ui.changePassword

import android.os.Bundle
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.account.AccountSettingsFlow
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.TextValidatorBox
import com.altadex.oauth2ui.style.SSOEditText
import com.altadex.ssoauth2core.changePassword.ChangePasswordInteractor
import com.altadex.ssoauth2core.common.SSOChangePasswordCallBack
import com.altadex.ssoauth2core.common.SSOError

class ChangePasswordPresenter : BasePresenter<AccountSettingsFlow, ChangePasswordView>(),SSOChangePasswordCallBack {

    /**
     * Last submitted values, stored by changePassword for a retry to reuse; they stay empty until
     * a request has been made.
     */
    private var password: String = ""
    private var mNewPass: String = ""
    private var confirmPass: String = ""

    /**
     * Resolved from ssoClient on first use; passValidator goes through it, so both are created
     * lazily.
     */
    private val changePasswordInteractor by lazy {
        ssoClient.getInteractor<ChangePasswordInteractor>()
    }

    private val passValidator by lazy {
        changePasswordInteractor.getPasswordValidator()
    }

    override fun onOopsRetryAction(requestCode: Int) {

        // Only CHANGE_REQ_CODE is retried, with the stored values; any other code does nothing.
        when (requestCode) {

            CHANGE_REQ_CODE -> {
                changePasswordInteractor.executeChangePassword(password, mNewPass, confirmPass, CHANGE_REQ_CODE, this)
            }
        }

    }

    override fun onOopsClosedAction(requestCode: Int) {

    }

    /**
     * Confirming or cancelling any dialog, whatever its code, reports success to the flow
     * controller.
     */
    override fun onDialogConfirm(reqCode: Int, bundle: Bundle?) {

        flowController.onChangePasswordSuccess()

    }

    override fun onDialogCancel(reqCode: Int, bundle: Bundle?) {

        flowController.onChangePasswordSuccess()

    }

    fun onNewPassFocusChange(hasFocus: Boolean, text: String) {

        if (hasFocus) {
            view?.showNewPassDefaultHint("invalid_password_error")
        } else {
            // On blur an empty field counts as acceptable, so a blank field just hides the hint
            // instead of showing an error.
            if (passValidator.isValidPassword(text) || text.isEmpty()) {
                view?.hidePasswordHint()
            } else {
                view?.setNewPasswordError("invalid_password_error")
            }
        }
    }

    fun provideInputs(passwordEt: SSOEditText, newPasswordEt: SSOEditText, reTypePasswordEt: SSOEditText) {

        // Only the new-password box is given passValidator; the callback passes each readiness
        // result to the view's button.
        setupActivators(arrayOf(
                TextValidatorBox(passwordEt),
                TextValidatorBox(newPasswordEt, passValidator),
                TextValidatorBox(reTypePasswordEt)
        )) {
            view?.buttonIsReady(it)
        }

    }

    fun onRetypePassFocusChange(hasFocus: Boolean, retypePass: String, newPass: String) {
        if (!hasFocus) {

            // A mismatch is reported only when both fields are filled, so leaving either blank
            // just hides the retype hint.
            if (newPass.isNotEmpty() && retypePass.isNotEmpty()) {
                if (retypePass != newPass) {
                    view?.setRetypePasswordError("error_password_not_match")
                } else {
                    view?.hideRetypeHint()
                }
            } else {
                view?.hideRetypeHint()
            }

        } else {
            view?.hideRetypeHint()
        }
    }

    fun changePassword(oldPass: String, newPass: String, reEnterPass: String) {
        // The values are stored before the request, so onOopsRetryAction can resend exactly this
        // request.
        password = oldPass
        mNewPass = newPass
        confirmPass = reEnterPass
        changePasswordInteractor.executeChangePassword(oldPass, newPass, reEnterPass, CHANGE_REQ_CODE, this)

    }


    override fun onChangePassSuccess() {

        showConfirmDialog("password_change_success_description",
                R.drawable.dialog_success,
                null,
                "button_ok")

    }

    override fun handleError(error: SSOError, reqCode: Int, message: String?) {
        // The three field-level errors are shown on their own fields; everything else goes to the
        // base presenter's handling.
        when (error) {
            SSOError.WRONG_PASSWORD -> view?.setOldPasswordError("error_wrong_password")
            SSOError.INVALID_NEW_PASS -> view?.setNewPasswordError("invalid_password_error")
            SSOError.PASSWORD_MISMATCH -> view?.setRetypePasswordError("error_password_not_match")
            else -> super.handleError(error, reqCode, message)
        }
    }


    companion object {
        /**
         * Tags each change request so that retry callbacks can recognise it.
         */
        private const val CHANGE_REQ_CODE = 44
    }

}
