/*
 * Drives a screen where the user types an email or phone number. continueAction classifies the
 * text and asks for confirmation. onDialogConfirm then sends it to the forgot-get interactor,
 * whose success and error callbacks route to the flow controller or the view. content and type are
 * shared state set in continueAction and read by the dialog, retry and success callbacks, so
 * continueAction must run before them.
 */
package com.altadex.oauth2ui.migrate

import android.os.Bundle
import com.altadex.oauth2ui.aauthorization.AuthorizationFlow
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.TextValidatorBox
import com.altadex.oauth2ui.misc.Utils
import com.altadex.oauth2ui.misc.getContentType
import com.altadex.oauth2ui.style.SSOEditText
import com.altadex.ssoauth2core.common.SSOError
import com.altadex.ssoauth2core.common.SSOForgotGetCallBack
import com.altadex.ssoauth2core.forgot.ForgotGetInteractor

class MigratePresenter : BasePresenter<AuthorizationFlow, MigrateView>(), SSOForgotGetCallBack {

    /**
     * Built on first use, which is the first startAction call.
     */
    private val mForgotGetInteractor: ForgotGetInteractor by lazy { createForgotGetInteractor(this) }

    private var content: String? = null
    private var type: Utils.ContentType? = null

    /**
     * Records the value and its type before the request so retry and onEmailAndPhoneSuccess see
     * what was sent.
     */
    private fun startAction(param: String, type: Utils.ContentType) {
        this.type = type
        content = param
        mForgotGetInteractor.execute(param, callBack = this)
    }

    fun continueAction(content: String) {
        this.content = content
        // Null when the text is neither an email nor a phone, which leads to the else branch and
        // leaves no type for a later confirm or retry.
        type = getContentType(content)

        when (type) {
            Utils.ContentType.EMAIL ->
                showConfirmDialog("email_confirm_description", null, content, "button_confirm", "button_change")

            Utils.ContentType.PHONE ->
                showConfirmDialog("sms_confirm_description", null, content, "button_confirm", "button_change")

            else -> view?.onError("invalid_email_error")
        }
    }

    override fun onEmailSuccess(email: String) {
        flowController.emailConfirmAction(email)
    }

    override fun onEmailAndPhoneSuccess(email: String, phone: String) {
        // Both values are returned, so the type the user typed decides which confirmation step
        // follows.
        when (type) {
            Utils.ContentType.PHONE -> flowController.phoneConfirmAction(phone)
            Utils.ContentType.EMAIL -> flowController.emailConfirmAction(email)
            else -> {}
        }
    }

    /**
     * Maps known lookup errors to message keys for the view; every other error goes to the base
     * handling.
     */
    override fun handleError(error: SSOError, reqCode: Int, message: String?) {
        when (error) {
            SSOError.INVALID_EMAIL -> view?.onError("invalid_email_error")
            SSOError.INVALID_PHONE -> view?.onError("invalid_phone_error")
            SSOError.INVALID_USER -> view?.onError("error_user_not_found")
            SSOError.NOT_VERIFIED_PHONE -> view?.onError("forgot_password_phone_not_verified_error")
            else -> super.handleError(error, reqCode, message)
        }
    }

    override fun onDialogConfirm(reqCode: Int, bundle: Bundle?) {
        content?.let { content ->
            type?.let {
                startAction(content, it)
            } ?: view?.onError("invalid_email_error")
        } ?: view?.onError("invalid_email_error")
    }

    override fun onOopsRetryAction(requestCode: Int) {
        // With no recorded type nothing is retried; this class sets content whenever it sets type,
        // so the empty fallback is not reached from here.
        type?.let {
            startAction(content ?: "", it)
        }
    }

    override fun onOopsClosedAction(requestCode: Int) {
    }

    /**
     * Passes the validator's active state on to the view's button.
     */
    fun provideInputs(contentEt: SSOEditText) {
        val contentValidatorBox = TextValidatorBox(contentEt)

        val activates = arrayOf(contentValidatorBox)

        setupActivators(activates) { isActive ->
            view?.buttonIsReady(isActive)
        }
    }
}
