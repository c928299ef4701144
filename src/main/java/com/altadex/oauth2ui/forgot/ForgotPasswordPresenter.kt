/*
 * Drives a forgot-password screen. The user enters an email or phone, the presenter classifies it
 * and asks for confirmation in a dialog, then sends it through a lazily built interactor and
 * routes the result. continueAction must run first, because it stores the content and its
 * ContentType, and onDialogConfirm, onEmailAndPhoneSuccess and onOopsRetryAction read them later.
 * Interactor results come back through the SSOForgotGetCallBack overrides, which forward to the
 * flow controller; failures become string keys passed to the view's onError.
 */
package com.altadex.oauth2ui.forgot

import android.os.Bundle
import com.altadex.oauth2ui.aauthorization.AuthorizationFlow
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.TextValidatorBox
import com.altadex.oauth2ui.misc.Utils.ContentType
import com.altadex.oauth2ui.misc.getContentType
import com.altadex.oauth2ui.style.SSOEditText
import com.altadex.ssoauth2core.authorization.AuthorizationInteractor
import com.altadex.ssoauth2core.authorization.AuthorizationInteractorImpl
import com.altadex.ssoauth2core.changePassword.ChangePasswordInteractor
import com.altadex.ssoauth2core.changePassword.ChangePasswordInteractorImpl
import com.altadex.ssoauth2core.changePhone.ChangePhoneInteractor
import com.altadex.ssoauth2core.changePhone.ChangePhoneInteractorImpl
import com.altadex.ssoauth2core.checkPassword.CheckPasswordInteractor
import com.altadex.ssoauth2core.checkPassword.CheckPasswordInteractorImpl
import com.altadex.ssoauth2core.common.BaseInteractorImpl
import com.altadex.ssoauth2core.common.SSOError
import com.altadex.ssoauth2core.common.SSOForgotGetCallBack
import com.altadex.ssoauth2core.forgot.ForgotGetInteractor
import com.altadex.ssoauth2core.forgot.ForgotGetInteractorImpl
import com.altadex.ssoauth2core.forgot.ForgotRecoverInteractor
import com.altadex.ssoauth2core.forgot.ForgotRecoverInteractorImpl
import com.altadex.ssoauth2core.forgot.ForgotVerifyInteractor
import com.altadex.ssoauth2core.forgot.ForgotVerifyInteractorImpl
import com.altadex.ssoauth2core.http.ChangePasswordRequest
import com.altadex.ssoauth2core.http.CheckPasswordRequest
import com.altadex.ssoauth2core.http.ForgotConfirmRequest
import com.altadex.ssoauth2core.http.ForgotGetRequest
import com.altadex.ssoauth2core.http.ForgotRecoverRequest
import com.altadex.ssoauth2core.http.ForgotSendRequest
import com.altadex.ssoauth2core.profile.ProfileInteractor
import com.altadex.ssoauth2core.profile.ProfileInteractorImpl
import com.altadex.ssoauth2core.profile.UpdateProfileInteractor
import com.altadex.ssoauth2core.profile.UpdateProfileInteractorImpl
import com.altadex.ssoauth2core.registration.RegistrationInteractor
import com.altadex.ssoauth2core.registration.RegistrationInteractorImpl
import com.altadex.ssoauth2core.rest.GatewayProvider
import com.altadex.ssoauth2core.userAttributes.AttributesInteractor
import com.altadex.ssoauth2core.userAttributes.AttributesInteractorImpl
import com.altadex.ssoauth2core.verification.VerificationInteractor
import com.altadex.ssoauth2core.verification.VerificationInteractorImpl

/**
 * Serves as its own interactor callback, so each request's success or error lands in the overrides
 * below.
 */
class ForgotPasswordPresenter : BasePresenter<AuthorizationFlow, ForgotPasswordView>(),
    SSOForgotGetCallBack {
    // Picks the interactor implementation by the requested interface name
    private val mForgotGetInteractor: ForgotGetInteractor by lazy {
        // Runs on first access only, so ssoClient and its validator are read when startAction
        // first executes, not at construction.
        val client = ssoClient
        val validator = client.fieldValidator
        // The subject is the ForgotGetInteractor class name itself, so the selected branch builds
        // ForgotGetInteractorImpl with a fresh ForgotGetRequest and the IDENTITY gateway.
        val impl: BaseInteractorImpl = when (ForgotGetInteractor::class.java.name) {
            RegistrationInteractor::class.java.name -> RegistrationInteractorImpl(client)
            AuthorizationInteractor::class.java.name -> AuthorizationInteractorImpl(client, validator)
            ProfileInteractor::class.java.name -> ProfileInteractorImpl(client)
            VerificationInteractor::class.java.name -> VerificationInteractorImpl(client, validator)
            ForgotGetInteractor::class.java.name -> {
                val apiGateway = client.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                ForgotGetInteractorImpl(client, ForgotGetRequest(), validator, apiGateway)
            }
            ForgotVerifyInteractor::class.java.name -> {
                val confirmRequest = ForgotConfirmRequest()
                val apiGateway = client.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                ForgotVerifyInteractorImpl(client, validator, ForgotSendRequest(), confirmRequest, apiGateway)
            }
            ForgotRecoverInteractor::class.java.name -> {
                val apiGateway = client.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                ForgotRecoverInteractorImpl(client, validator, ForgotRecoverRequest(), apiGateway)
            }
            ChangePhoneInteractor::class.java.name -> {
                val apiGateway = client.gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE)
                ChangePhoneInteractorImpl(client, validator, apiGateway)
            }
            UpdateProfileInteractor::class.java.name -> {
                val apiGateway = client.gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE)
                UpdateProfileInteractorImpl(client, validator, apiGateway)
            }
            ChangePasswordInteractor::class.java.name -> {
                val apiGateway = client.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                ChangePasswordInteractorImpl(client, validator, ChangePasswordRequest(), apiGateway)
            }
            CheckPasswordInteractor::class.java.name -> {
                val apiGateway = client.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                CheckPasswordInteractorImpl(client, validator, CheckPasswordRequest(), apiGateway)
            }
            AttributesInteractor::class.java.name -> {
                val apiGateway = client.gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE)
                AttributesInteractorImpl(client, apiGateway)
            }
            else -> throw Exception()
        }
        // The when yields the shared BaseInteractorImpl type, so the result is cast to the
        // interface; any other implementation would throw ClassCastException here.
        impl as ForgotGetInteractor
    }

    /**
     * Set by continueAction or startAction; null means the input was recognized as neither email
     * nor phone. It also decides which confirm action follows a combined success.
     */
    private var type: ContentType? = null
    /**
     * Last entered email or phone text, reused when the dialog is confirmed and when a failed
     * request is retried.
     */
    private var content: String? = null

    /**
     * Runs after the user accepts the confirm dialog. Content and type must both be non-null,
     * otherwise the invalid-email error is shown and no request is sent; reqCode and bundle are
     * not read.
     */
    override fun onDialogConfirm(reqCode: Int, bundle: Bundle?) {
        content?.let { c ->
            type?.let {
                startAction(c, it)
            } ?: view?.onError("invalid_email_error")
        } ?: view?.onError("invalid_email_error")
    }

    /**
     * Stores the pair before executing, so a retry after failure resends the same value.
     */
    private fun startAction(content: String, type: ContentType) {
        this.type = type
        this.content = content
        // Passing this presenter as callback routes the outcome to the overrides in this class.
        mForgotGetInteractor.execute(content, callBack = this)
    }

    /**
     * Entry point from the view; it only classifies the text and asks for confirmation, and the
     * request waits for onDialogConfirm.
     */
    fun continueAction(content: String) {
        this.content = content
        // A null result skips the dialog and shows the invalid-email error.
        type = getContentType(content)
        type?.let {
            // The description key follows the type, e.g. PHONE gives "sms_confirm_description";
            // the raw content is passed with the confirm and change button keys.
            showConfirmDialog(
                when (it) {
                    ContentType.EMAIL -> "email_confirm_description"
                    ContentType.PHONE -> "sms_confirm_description"
                },
                null,
                content,
                "button_confirm",
                "button_change"
            )
        } ?: view?.onError("invalid_email_error")
    }

    override fun onEmailSuccess(email: String) {
        // Only an email came back, so the email confirmation step follows whatever type was
        // stored.
        flowController.emailConfirmAction(email)
    }

    /**
     * With both values returned, the stored type picks the channel: PHONE continues with the
     * phone, EMAIL with the email, and a null type does nothing.
     */
    override fun onEmailAndPhoneSuccess(email: String, phone: String) {
        type?.let { type ->
            when (type) {
                ContentType.PHONE -> flowController.phoneConfirmAction(phone)
                ContentType.EMAIL -> flowController.emailConfirmAction(email)
            }
        }
    }

    /**
     * Maps known validation and lookup errors to view string keys; every other error goes to
     * BasePresenter's default handling.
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

    override fun onOopsRetryAction(requestCode: Int) {
        // Resends the stored content with its type; nothing happens without a type, and a null
        // content is sent as an empty string.
        type?.let { startAction(content ?: "", it) }
    }

    /**
     * Closing the error dialog changes no state, so content and type stay available for a later
     * confirm.
     */
    override fun onOopsClosedAction(requestCode: Int) {

    }

    /**
     * Wraps the single field in a validator box, so the view's button is ready only while
     * setupActivators reports the input valid.
     */
    fun provideInputs(contentEt: SSOEditText) {
        val contentValidatorBox = TextValidatorBox(contentEt)
        setupActivators(arrayOf(contentValidatorBox)) { isReady: Boolean ->
            view?.buttonIsReady(isReady)
        }
    }
}
