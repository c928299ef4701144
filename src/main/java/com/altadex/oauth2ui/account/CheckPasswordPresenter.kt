/*
 * Checks the user's current password against the identity service and, on success, asks the
 * account-settings flow to continue with the phone number given earlier. The screen calls
 * initialize to store the phone, provideInputs to link the password field to the button state, and
 * checkPassword with the typed password. The presenter is its own callback, so results come back
 * to onCheckSuccess or handleError. The last password sent is kept so that a retry from the error
 * dialog can send it again.
 */
package com.altadex.oauth2ui.account

import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.TextValidatorBox
import com.altadex.oauth2ui.style.SSOEditText
import com.altadex.ssoauth2core.checkPassword.CheckPasswordInteractor
import com.altadex.ssoauth2core.common.SSOCheckPasswordCallBack
import com.altadex.ssoauth2core.common.SSOError
import com.altadex.ssoauth2core.authorization.AuthorizationInteractor
import com.altadex.ssoauth2core.authorization.AuthorizationInteractorImpl
import com.altadex.ssoauth2core.changePassword.ChangePasswordInteractor
import com.altadex.ssoauth2core.changePassword.ChangePasswordInteractorImpl
import com.altadex.ssoauth2core.changePhone.ChangePhoneInteractor
import com.altadex.ssoauth2core.changePhone.ChangePhoneInteractorImpl
import com.altadex.ssoauth2core.checkPassword.CheckPasswordInteractorImpl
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
import com.altadex.ssoauth2core.rest.SSOHttpRequest
import com.altadex.ssoauth2core.userAttributes.AttributesInteractor
import com.altadex.ssoauth2core.userAttributes.AttributesInteractorImpl
import com.altadex.ssoauth2core.verification.VerificationInteractor
import com.altadex.ssoauth2core.verification.VerificationInteractorImpl

class CheckPasswordPresenter: BasePresenter<AccountSettingsFlow, CheckPasswordView>(),
        SSOCheckPasswordCallBack {

    private val mCheckInteractor: CheckPasswordInteractor by lazy {
        val validator = ssoClient.fieldValidator
        // The when subject is the class name of CheckPasswordInteractor, so the branch matching
        // that name is the one that builds the interactor: a CheckPasswordInteractorImpl with a
        // CheckPasswordRequest and the IDENTITY gateway. Because of lazy, this happens on the
        // first checkPassword call, not when the presenter is constructed.
        when (CheckPasswordInteractor::class.java.name) {
            RegistrationInteractor::class.java.name -> RegistrationInteractorImpl(ssoClient)
            AuthorizationInteractor::class.java.name -> AuthorizationInteractorImpl(ssoClient, validator)
            ProfileInteractor::class.java.name -> ProfileInteractorImpl(ssoClient)
            VerificationInteractor::class.java.name -> VerificationInteractorImpl(ssoClient, validator)
            ForgotGetInteractor::class.java.name -> {
                ssoClient.let {
                    val request: SSOHttpRequest = ForgotGetRequest()
                    ForgotGetInteractorImpl(it, request, validator, it.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY))
                }
            }
            ForgotVerifyInteractor::class.java.name -> {
                ssoClient.let {
                    val httpConfirmRequest: SSOHttpRequest = ForgotConfirmRequest()
                    val apiGateway = ssoClient.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                    val forgotSendRequest: SSOHttpRequest = ForgotSendRequest()

                    ForgotVerifyInteractorImpl(it, validator, forgotSendRequest, httpConfirmRequest, apiGateway)
                }
            }
            ForgotRecoverInteractor::class.java.name -> {
                ssoClient.let {
                    val request: SSOHttpRequest = ForgotRecoverRequest()
                    val apiGateway = ssoClient.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                    ForgotRecoverInteractorImpl(it, validator, request, apiGateway)
                }
            }
            ChangePhoneInteractor::class.java.name -> with(ssoClient.gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE)) {
                ChangePhoneInteractorImpl(ssoClient, validator, this@with)
            }
            UpdateProfileInteractor::class.java.name -> with(ssoClient.gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE)) {
                UpdateProfileInteractorImpl(ssoClient, validator, this@with)
            }
            ChangePasswordInteractor::class.java.name -> with(ssoClient.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)) {
                ChangePasswordInteractorImpl(ssoClient, validator, ChangePasswordRequest(), this@with)
            }
            CheckPasswordInteractor::class.java.name -> with(ssoClient.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)) {
                CheckPasswordInteractorImpl(ssoClient, validator, CheckPasswordRequest(), this@with)
            }
            AttributesInteractor::class.java.name -> with(ssoClient.gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE)) {
                AttributesInteractorImpl(ssoClient, this@with)
            }
            else -> throw Exception()
        } as CheckPasswordInteractor
    }

    /**
     * Holds the last non-empty password that was sent. It starts as "", so a retry before any send
     * goes through the empty-input branch and shows an error.
     */
    private var password = ""
    private var phone = ""
    /**
     * Sends the stored password again. The request code is not used.
     */
    override fun onOopsRetryAction(requestCode: Int) {
        checkPassword(password)
    }

    /**
     * Closing the error dialog changes no state here.
     */
    override fun onOopsClosedAction(requestCode: Int) {}

    /**
     * The qualified super call explicitly selects the default implementation that
     * SSOCheckPasswordCallBack provides.
     */
    override fun invalidTokenError(reqCode: Int, message: String?) {
        super<SSOCheckPasswordCallBack>.invalidTokenError(reqCode, message)
    }

    override fun refreshTokenError(reqCode: Int, message: String?) {
        super<SSOCheckPasswordCallBack>.refreshTokenError(reqCode, message)
    }

    // Events
    fun initialize(phone: String) {
        // Stored only so it can be passed to the flow on success. If this is never called, the
        // flow receives "".
        this.phone = phone
    }
    /**
     * Only non-empty input reaches the network. For example, "" shows the error key and leaves the
     * stored password as it was.
     */
    fun checkPassword(password: String) {
        if(password.isNotEmpty()) {
            this.password = password
            // The password is saved before the call so that onOopsRetryAction can resend it.
            // Request code 0 is passed with this presenter as the callback.
            mCheckInteractor.executeCheckPassword(password,0,this)
        } else {
            // The same key is used for the INVALID_PASSWORD error in handleError.
            view?.showError("error_password_confirm")
        }
    }

    // Callbacks
    override fun onCheckSuccess() {
        // Hands control back to the account-settings flow with the phone that was stored by
        // initialize.
        flowController.passwordCheckedAction(phone)
    }
    /**
     * Errors for an invalid or wrong password are shown on this screen as string keys. Every other
     * error goes to the base handler.
     */
    override fun handleError(error: SSOError, reqCode: Int, message: String?) {
        when(error) {
            SSOError.INVALID_PASSWORD -> view?.showError("error_password_confirm")
            SSOError.WRONG_PASSWORD -> view?.showError("error_wrong_password")

            else -> super.handleError(error, reqCode, message)
        }
    }

    fun provideInputs(checkPasswordEt: SSOEditText) {
        val passValidatorBox = TextValidatorBox(checkPasswordEt)
        // The single validator box wraps the password field, and the flag that setupActivators
        // reports is passed on to view.buttonIsReady.
        setupActivators(arrayOf(passValidatorBox)) { view?.buttonIsReady(it) }
    }


}
