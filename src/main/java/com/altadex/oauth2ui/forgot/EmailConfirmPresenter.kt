/*
 * Drives the email verification step of password reset for a VerificationView.
 * sendEmailVerification asks the forgot-verify interactor to mail a code, and onSendCodeSuccess
 * keeps the returned vid in a map keyed by email. startVerification then sends the entered code
 * with that vid, and onConfirmSuccess clears the entry and passes the email and forgot token to
 * the flow controller. setupEmail must run first, because the callbacks and the vid lookup all
 * read the stored email. Request codes 26 and 27 let onOopsRetryAction repeat the call that
 * failed.
 */
package com.altadex.oauth2ui.forgot

import com.altadex.oauth2ui.SSOProvider
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.VerificationFlow
import com.altadex.oauth2ui.verify.VerificationView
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
import com.altadex.ssoauth2core.common.SSOVerificationCallBack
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

class EmailConfirmPresenter : BasePresenter<VerificationFlow, VerificationView>(),
    SSOVerificationCallBack {

    // Picks the interactor implementation matching the requested interface name
    private val mVerificationInteractor: ForgotVerifyInteractor by lazy {
        // Built on first access, so ssoClient is read at that point rather than at construction.
        // The when subject is ForgotVerifyInteractor's own class name, so it matches the
        // ForgotVerifyInteractor branch. That branch builds a ForgotVerifyInteractorImpl with new
        // send and confirm requests and the IDENTITY gateway, and a name that matches no branch
        // throws.
        val client = ssoClient
        val validator = client.fieldValidator
        val impl: BaseInteractorImpl = when (ForgotVerifyInteractor::class.java.name) {
            RegistrationInteractor::class.java.name ->
                RegistrationInteractorImpl(client)
            AuthorizationInteractor::class.java.name ->
                AuthorizationInteractorImpl(client, validator)
            ProfileInteractor::class.java.name ->
                ProfileInteractorImpl(client)
            VerificationInteractor::class.java.name ->
                VerificationInteractorImpl(client, validator)
            ForgotGetInteractor::class.java.name -> {
                val apiGateway = client.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                ForgotGetInteractorImpl(client, ForgotGetRequest(), validator, apiGateway)
            }
            ForgotVerifyInteractor::class.java.name -> {
                val confirmRequest = ForgotConfirmRequest()
                val apiGateway = client.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                ForgotVerifyInteractorImpl(
                    client, validator, ForgotSendRequest(), confirmRequest, apiGateway
                )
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
        impl as ForgotVerifyInteractor
    }

    /**
     * Set by setupEmail. It is the key into mVids, the address used on retry and the value passed
     * on after a successful confirm.
     */
    private var email: String = ""

    /**
     * Last code that passed the length check, kept so that a retry of VERIFY_ACTION_CODE can send
     * it again.
     */
    private var mCode: String = ""
    /**
     * Cleared when the server reports RESEND_NOT_ALLOWED and never reset here, so later resends
     * fail locally without a request.
     */
    private var resendAllowed = true


    /**
     * Code 26 resends to the stored email and code 27 confirms the last stored code; any other
     * code does nothing.
     */
    override fun onOopsRetryAction(requestCode: Int) {
        when (requestCode) {
            RESEND_ACTION_CODE -> {
                sendEmailVerification(email)
            }
            VERIFY_ACTION_CODE -> {
                startVerification(mCode)
            }
        }

    }

    override fun onOopsClosedAction(requestCode: Int) {
    }

    fun setupEmail(email: String) {
        this.email = email
    }

    /**
     * A null email reports invalid_email_error without a request. Otherwise the send carries the
     * app id, the current language and RESEND_ACTION_CODE, with this presenter as the callback.
     */
    fun sendEmailVerification(email: String?) {
        if (resendAllowed) {
            if (email != null) {
                mVerificationInteractor.executeSendRequest(
                    email,
                    ssoClient.appId,
                    SSOProvider.provider.lang, RESEND_ACTION_CODE, this
                )
            } else {
                view?.onError("invalid_email_error")
            }
        } else {
            view?.disableResend()
            view?.onError("resend_not_allowed")
        }

    }

    fun startVerification(code: String) {

        // Codes under six characters are ignored without a message; for example, "12345" returns
        // at once. A vid from a successful send for this email is required, and without one the
        // view gets invalid_code_error.
        if (code.length < 6) {
            return
        }
        mCode = code
        val vid = mVids[email]
        if (!vid.isNullOrEmpty()) {
            mVerificationInteractor.executeConfirmRequest(code, vid, VERIFY_ACTION_CODE, this)
        } else {
            view?.onError("invalid_code_error")
        }
    }

    /**
     * SSOVerificationCallBack impl
     */
    override fun onSendCodeSuccess(resendTime: Int, vid: String) {
        // An empty email stores nothing, so a later lookup finds no vid. A new vid replaces the
        // old one for the same email.
        if (email.isNotEmpty()) {
            mVids[email] = vid
        }

        view?.resendSuccess(resendTime)
    }

    override fun invalidTokenError(reqCode: Int, message: String?) {
        // Calls the SSOVerificationCallBack implementation through a qualified super.
        super<SSOVerificationCallBack>.invalidTokenError(reqCode, message)
    }

    override fun refreshTokenError(reqCode: Int, message: String?) {
        super<SSOVerificationCallBack>.refreshTokenError(reqCode, message)
    }

    /**
     * A null token is reported as a server error under VERIFY_ACTION_CODE. On success the vid is
     * dropped, so another confirm needs a fresh send.
     */
    override fun onConfirmSuccess(forgotToken: String?) {
        if (forgotToken != null) {
            if (email.isNotEmpty()) {
                mVids.remove(email)
            }
            flowController.recoverPasswordAction(email, forgotToken)
        } else {
            showServerError(VERIFY_ACTION_CODE)
        }
    }

    override fun verificationAbuse(resendTime: Int, message: String?) {
        // resendTime is multiplied by 1000 before it reaches the view; for example, 60 becomes
        // 60000.
        view?.verificationAbuse(resendTime * 1000)
    }

    /**
     * Three verification errors become view messages, and RESEND_NOT_ALLOWED also blocks resends
     * for this presenter. Every other error goes to BasePresenter.handleError.
     */
    override fun handleError(error: SSOError, reqCode: Int, message: String?) {
        when (error) {
            SSOError.RESEND_NOT_ALLOWED -> {
                resendAllowed = false
                view?.onError("resend_not_allowed")
                view?.disableResend()
            }
            SSOError.CODE_ATTEMPT_NOT_ALLOWED -> {
                view?.onError("error_code_attempt_not_allowed")
            }
            SSOError.INVALID_CODE -> {
                view?.onError("invalid_code_error")
            }
            else -> {
                super.handleError(error, reqCode, message)
            }
        }
    }

    companion object {
        /**
         * Shared by every presenter instance in the process, so a vid survives when the fragment
         * and presenter are recreated. Entries are keyed by email and are removed only when a
         * confirm succeeds.
         */
        private val mVids = HashMap<String, String>()
        const val RESEND_ACTION_CODE = 26
        const val VERIFY_ACTION_CODE = 27
    }
}
