/*
 * Drives email code verification. A resend asks the interactor to send a code and keeps the
 * returned verification id per email, and startVerification sends the entered code with that id.
 * Results come back through the SSOVerificationCallBack methods, which update the view or, on
 * success, pass the phone to the flow controller. setupEmail has to run before the first send, or
 * the id is never stored and verification reports an invalid code.
 */
package com.altadex.oauth2ui.verify

import com.altadex.oauth2ui.SSOProvider
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.VerificationFlow
import com.altadex.ssoauth2core.common.SSOError
import com.altadex.ssoauth2core.common.SSOVerificationCallBack
import com.altadex.ssoauth2core.profile.ProfileManager
import com.altadex.ssoauth2core.verification.VerificationInteractor

class EmailVerificationPresenter : BasePresenter<VerificationFlow, VerificationView>(), SSOVerificationCallBack {

    companion object {
        const val RESEND_ACTION_CODE = 56
        const val VERIFY_ACTION_CODE = 57
        /**
         * Kept in the companion, so ids are shared by every presenter instance; a new presenter
         * for the same email finds an id sent earlier.
         */
        private val mVids = HashMap<String, String>()
    }

    private val mVerificationInteractor : VerificationInteractor by lazy {
        ssoClient.getInteractor<VerificationInteractor>()
    }

    private var phone = ""
    private var email = ""

    private var mCode = ""
    private var resendAllowed = true
    /**
     * Retrying from the error dialog repeats the action that matches the request code, and a
     * verify retry reuses the last code kept in mCode.
     */
    override fun onOopsRetryAction(requestCode: Int) {
        when (requestCode) {
            RESEND_ACTION_CODE -> {
                resendEmail()
            }
            VERIFY_ACTION_CODE -> {
                startVerification(mCode)
            }
        }
    }

    override fun onOopsClosedAction(requestCode: Int) {

    }

    fun startVerification(code: String) {
        // Shorter codes are ignored without calling the interactor or the view; for example,
        // "12345" returns here.
        if (code.length < 6) {
            return
        }
        // Kept so a retry can send the same code again.
        mCode = code
        val vid = mVids[email]
        // With no stored id for this email, no code is known to have been sent, and the result is
        // reported as an invalid code.
        if (vid != null && vid.isNotEmpty()) {
            mVerificationInteractor.confirmVerification(VerificationInteractor.TypeMode.EMAIL,
                    code, vid, VERIFY_ACTION_CODE, ProfileManager.ProfileType.CASHED_PROFILE, this)
        } else {
            view?.onError("invalid_code_error")
        }
    }

    fun resendEmail() {
        if (resendAllowed) {
            mVerificationInteractor.sendVerification(SSOProvider.provider.lang, RESEND_ACTION_CODE,
                    ProfileManager.ProfileType.CASHED_PROFILE, VerificationInteractor.TypeMode.EMAIL, this)
        } else {
            view?.disableResend()
            view?.onError("resend_not_allowed")
        }
    }

    fun setupPhone(phone: String) {
        this.phone = phone
    }

    fun setupEmail(email: String) {
        this.email = email
    }

    /**
     * When the email is empty, the id is not kept, so a later verify reports an invalid code.
     */
    override fun onSendCodeSuccess(resendTime: Int, vid: String) {
        if (email.isNotEmpty()) {
            mVids[email] = vid
        }
        view?.resendSuccess(resendTime)
    }

    override fun onConfirmSuccess(forgotToken: String?) {
        if (email.isNotEmpty()) {
            // The used id is dropped, so confirming this email again needs a fresh send.
            mVids.remove(email)
        }
        flowController.onConfirmEmailVerificationSuccess(phone)
    }

    override fun verificationAbuse(resendTime: Int, message: String?) {
        // The time is scaled by 1000 before reaching the view; 30 becomes 30000.
        view?.verificationAbuse(resendTime * 1000)
    }

    override fun handleError(error: SSOError, reqCode: Int, message: String?) {
        when (error) {
            SSOError.RESEND_NOT_ALLOWED -> {
                view?.disableResend()
                view?.onError("resend_not_allowed")
            }
            SSOError.CODE_ATTEMPT_NOT_ALLOWED -> {
                view?.onError("error_code_attempt_not_allowed")
            }
            SSOError.INVALID_CODE -> {
                view?.onError("invalid_code_error")
            }
            else -> {
                // Any other error is left to the base presenter's handling.
                super.handleError(error, reqCode, message)
            }
        }
    }

}
