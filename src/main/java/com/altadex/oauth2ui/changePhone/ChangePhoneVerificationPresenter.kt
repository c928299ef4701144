/*
 * Sends and confirms SMS codes for a phone change, acting as the interactor's
 * SSOVerificationCallBack and turning its results into VerificationView calls or a flowController
 * step. resendSms asks for a code, and onSendCodeSuccess stores the returned vid under the phone.
 * startVerification then confirms the entered code against that vid, and onConfirmSuccess drops
 * the vid and moves the flow on. setPhone has to come first, because the vid is looked up by
 * phone. Failed calls reach handleError with their request code, and onOopsRetryAction uses that
 * code to repeat the matching call.
 */
package com.altadex.oauth2ui.changePhone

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
import com.altadex.ssoauth2core.profile.ProfileManager
import com.altadex.ssoauth2core.profile.UpdateProfileInteractor
import com.altadex.ssoauth2core.profile.UpdateProfileInteractorImpl
import com.altadex.ssoauth2core.registration.RegistrationInteractor
import com.altadex.ssoauth2core.registration.RegistrationInteractorImpl
import com.altadex.ssoauth2core.rest.GatewayProvider
import com.altadex.ssoauth2core.userAttributes.AttributesInteractor
import com.altadex.ssoauth2core.userAttributes.AttributesInteractorImpl
import com.altadex.ssoauth2core.verification.VerificationInteractor
import com.altadex.ssoauth2core.verification.VerificationInteractor.TypeMode
import com.altadex.ssoauth2core.verification.VerificationInteractorImpl

class ChangePhoneVerificationPresenter : BasePresenter<VerificationFlow, VerificationView>(), SSOVerificationCallBack {

    companion object {

        /**
         * Given as the request code for send calls, so a retry from the error dialog runs
         * resendSms again.
         */
        const val RESEND_ACTION_CODE = 16

        /**
         * Given as the request code for confirm calls, so a retry runs startVerification again
         * with the stored code.
         */
        const val VERIFY_ACTION_CODE = 17

        /**
         * Lives in the companion, so all presenters share it and it outlives any one of them: a
         * vid stored for a phone by one instance is found by another that has the same phone.
         * Entries are added when a send succeeds and removed when a confirm succeeds.
         */
        private val mVids = HashMap<String, String>()

    }

    /**
     * Empty until setPhone is called. While it is empty, onSendCodeSuccess and onConfirmSuccess
     * leave mVids untouched.
     */
    private var phone: String = ""

    /**
     * The last code that passed the length check, kept so a VERIFY_ACTION_CODE retry can send it
     * again.
     */
    private var code: String = ""

    /**
     * Once a RESEND_NOT_ALLOWED error sets this to false, it stays false for this presenter and
     * resendSms stops calling the interactor.
     */
    private var resendAllowed: Boolean = true

    /**
     * Built from ssoClient on first use. The when compares VerificationInteractor's own class name
     * with each interface name, so the VerificationInteractor branch matches and a
     * VerificationInteractorImpl is made. The cast then gives the result the
     * VerificationInteractor type.
     */
    private val mVerificationInteractor by lazy {
        val fieldValidator = ssoClient.fieldValidator
        when (VerificationInteractor::class.java.name) {
            RegistrationInteractor::class.java.name -> {
                RegistrationInteractorImpl(ssoClient)
            }
            AuthorizationInteractor::class.java.name -> {
                AuthorizationInteractorImpl(ssoClient, fieldValidator)
            }
            ProfileInteractor::class.java.name -> {
                ProfileInteractorImpl(ssoClient)
            }
            VerificationInteractor::class.java.name -> VerificationInteractorImpl(ssoClient, fieldValidator)
            ForgotGetInteractor::class.java.name -> {
                ForgotGetInteractorImpl(ssoClient, ForgotGetRequest(), fieldValidator,
                    ssoClient.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                )
            }
            ForgotVerifyInteractor::class.java.name -> {
                ForgotVerifyInteractorImpl(ssoClient, fieldValidator, ForgotSendRequest(), ForgotConfirmRequest(),
                    ssoClient.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                )
            }
            ForgotRecoverInteractor::class.java.name -> {
                ForgotRecoverInteractorImpl(ssoClient, fieldValidator, ForgotRecoverRequest(),
                    ssoClient.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                )
            }
            ChangePhoneInteractor::class.java.name -> {
                ChangePhoneInteractorImpl(ssoClient, fieldValidator,
                    ssoClient.gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE)
                )
            }
            UpdateProfileInteractor::class.java.name -> {
                UpdateProfileInteractorImpl(ssoClient, fieldValidator,
                    ssoClient.gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE)
                )
            }
            ChangePasswordInteractor::class.java.name -> {
                ChangePasswordInteractorImpl(ssoClient, fieldValidator, ChangePasswordRequest(),
                    ssoClient.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                )
            }
            CheckPasswordInteractor::class.java.name -> {
                CheckPasswordInteractorImpl(ssoClient, fieldValidator, CheckPasswordRequest(),
                    ssoClient.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                )
            }
            AttributesInteractor::class.java.name -> {
                AttributesInteractorImpl(ssoClient,
                    ssoClient.gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE))
            }
            else -> {
                // Reached only if no branch name matches the subject.
                throw Exception()
            }
        } as VerificationInteractor
    }

    override fun onOopsClosedAction(requestCode: Int) {
        // no action needed
    }

    override fun onOopsRetryAction(requestCode: Int) {
        // Request codes other than 16 and 17 are ignored.
        when (requestCode) {
            RESEND_ACTION_CODE -> resendSms()
            VERIFY_ACTION_CODE -> startVerification(code)
        }
    }

    fun startVerification(code: String) {
        // Codes shorter than six characters are dropped without a message. For example, "12345"
        // returns here, while "123456" goes on.
        if (code.length < 6) {
            return
        }
        this.code = code

        // Without a vid from an earlier successful send for this phone there is nothing to confirm
        // against. The user sees invalid_code_error and no request is made.
        if (mVids[phone] == null || mVids[phone]!!.isEmpty()) {
            view?.onError("invalid_code_error")
            return
        }

        mVerificationInteractor.confirmVerification(TypeMode.SMS, code, mVids[phone]!!, VERIFY_ACTION_CODE,
            ProfileManager.ProfileType.CURRENT_ACTUAL_PROFILE, this)

    }

    fun resendSms() {
        // After a RESEND_NOT_ALLOWED error the interactor is not called again. Instead, the view
        // disables resend and shows the error.
        if (resendAllowed) {
            mVerificationInteractor.sendVerification(SSOProvider.provider.lang, RESEND_ACTION_CODE,
                ProfileManager.ProfileType.CURRENT_ACTUAL_PROFILE,
                TypeMode.SMS, this)
        } else {
            view?.disableResend()
            view?.onError("resend_not_allowed")
        }
    }

    fun setPhone(phone: String) {
        this.phone = phone
    }

    /**
     * The vid is stored under the phone for the next startVerification. resendTime goes to the
     * view unchanged.
     */
    override fun onSendCodeSuccess(resendTime: Int, vid: String) {
        if (phone.isNotEmpty()) {
            mVids[phone] = vid
        }
        view?.resendSuccess(resendTime)
    }

    /**
     * Removing the vid means any later code for this phone needs a new send first.
     */
    override fun onConfirmSuccess(forgotToken: String?) {
        if (phone.isNotEmpty()) {
            mVids.remove(phone)
        }
        flowController.onConfirmSmsVerificationSuccess()
    }

    override fun verificationAbuse(resendTime: Int, message: String?) {
        // resendTime is multiplied by 1000 before it reaches the view, so 60 becomes 60000.
        view?.verificationAbuse(resendTime * 1000)
    }

    override fun handleError(error: SSOError, reqCode: Int, message: String?) {
        // Three errors map to fixed messages, and RESEND_NOT_ALLOWED also blocks further resends.
        // Every other error goes to BasePresenter's handling.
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

}
