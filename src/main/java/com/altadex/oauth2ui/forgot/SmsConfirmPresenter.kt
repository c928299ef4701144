/*
 * Runs the SMS step of password recovery: it asks ForgotVerifyInteractor to text a code to a
 * phone, then confirms the typed code against the verification id returned for that phone. The
 * phone set by setupPhone must be in place before a send succeeds, because the id is filed under
 * that field, not under the send argument. A confirmed code yields a token that goes with the
 * phone to flowController.recoverPasswordAction. Errors become view messages, and the two request
 * codes let a retry repeat the failed call.
 */
package com.altadex.oauth2ui.forgot

import com.altadex.oauth2ui.SSOProvider
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.VerificationFlow
import com.altadex.oauth2ui.verify.VerificationView
import com.altadex.ssoauth2core.common.SSOError
import com.altadex.ssoauth2core.common.SSOVerificationCallBack
import com.altadex.ssoauth2core.forgot.ForgotVerifyInteractor

class SmsConfirmPresenter : BasePresenter<VerificationFlow, VerificationView>(),
        SSOVerificationCallBack {

    companion object {
        const val RESEND_ACTION_CODE = 36
        const val VERIFY_ACTION_CODE = 37
        // Verification ids of sent codes, keyed by phone number
        private val mVids = HashMap<String, String>()
    }

    /**
     * Starts true and only ever turns false, on RESEND_NOT_ALLOWED, staying false for this
     * instance.
     */
    private var resendAllowed = true
    private var phone: String = ""
    private var mCode: String = ""

    private val mVerificationInteractor: ForgotVerifyInteractor
            by lazy { ssoClient.getInteractor<ForgotVerifyInteractor>() }

    /**
     * Retries reuse the stored phone and last accepted code, not fresh input.
     */
    override fun onOopsRetryAction(requestCode: Int) {
        when (requestCode) {
            RESEND_ACTION_CODE -> sendPhoneVerification(phone)
            VERIFY_ACTION_CODE -> startVerification(mCode)
        }
    }

    override fun onOopsClosedAction(requestCode: Int) {

    }

    fun setupPhone(phone: String) {
        this.phone = phone
    }

    fun sendPhoneVerification(phone: String?) {
        if (resendAllowed) {
            if (phone != null) {
                mVerificationInteractor.executeSendRequest(
                        phone = phone,
                        appId = ssoClient.appId,
                        lang = SSOProvider.provider.lang,
                        reqCode = RESEND_ACTION_CODE,
                        callBack = this
                )
            } else {
                view?.onError("invalid_phone_error")
            }
        } else {
            view?.onError("resend_not_allowed")
            view?.disableResend()
        }
    }


    fun startVerification(code: String) {
        // Codes under six characters are ignored silently and leave mCode unchanged.
        if (code.length < 6) {
            return
        }
        mCode = code
        val vid = mVids.get(phone)
        // No id means no send has succeeded for this phone, or a confirm already used it up.
        if (vid != null && vid.isNotEmpty()) {
            mVerificationInteractor.executeConfirmRequest(
                    smsCode = code,
                    vid = vid,
                    reqCode = VERIFY_ACTION_CODE,
                    callBack = this
            )
        } else {
            view?.onError("invalid_code_error")
        }
    }

    override fun onSendCodeSuccess(resendTime: Int, vid: String) {
        if (phone.isNotEmpty()) {
            mVids.set(phone, vid)
        }
        view?.resendSuccess(resendTime)
    }

    override fun onConfirmSuccess(forgotToken: String?) {
        if (forgotToken != null) {
            if (phone.isNotEmpty()) {
                // Clearing the id forces a new send before another confirm.
                mVids.remove(phone)
            }
            flowController.recoverPasswordAction(phone, forgotToken)
        } else {
            showServerError(VERIFY_ACTION_CODE)
        }

    }

    override fun verificationAbuse(resendTime: Int, message: String?) {
        // The time is multiplied by 1000, so 30 reaches the view as 30000.
        view?.verificationAbuse(resendTime * 1000)
    }

    override fun handleError(error: SSOError, reqCode: Int, message: String?) {
        when (error) {
            SSOError.RESEND_NOT_ALLOWED -> {
                resendAllowed = false
                view?.onError("resend_not_allowed")
                view?.disableResend()
            }
            // Passes reqCode on, which onOopsRetryAction then matches to resend or verify.
            SSOError.NOT_VERIFIED_PHONE ->
                showServerError(reqCode)

            SSOError.CODE_ATTEMPT_NOT_ALLOWED ->
                view?.onError("error_code_attempt_not_allowed")

            SSOError.INVALID_CODE -> view?.onError("invalid_code_error")
            else -> super.handleError(error, reqCode, message)
        }
    }


}
