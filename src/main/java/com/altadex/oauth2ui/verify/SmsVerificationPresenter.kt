/*
 * Drives an SMS verification screen. It asks the verification interactor to send a code, keeps the
 * returned verification id per phone number, and confirms the user's code against that id, then
 * reports success to the flow controller. The user can also swap the phone number through a dialog
 * and the change-phone interactor, after which a new code is sent. Server errors are mapped to
 * view messages in handleError, and onOopsRetryAction repeats whichever request matches its action
 * code. profileType must be set before any request, because every interactor call reads it.
 */
package com.altadex.oauth2ui.verify

import android.os.Bundle

import com.altadex.oauth2ui.SSOProvider
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.VerificationFlow
import com.altadex.oauth2ui.verify.changeDialog.ChangeMobileNumberDialog
import com.altadex.ssoauth2core.changePhone.ChangePhoneInteractor
import com.altadex.ssoauth2core.common.SSOChangePhoneCallBack
import com.altadex.ssoauth2core.common.SSOError
import com.altadex.ssoauth2core.common.SSOVerificationCallBack
import com.altadex.ssoauth2core.profile.ProfileManager
import com.altadex.ssoauth2core.verification.VerificationInteractor

class SmsVerificationPresenter : BasePresenter<VerificationFlow, VerificationView>(),
    SSOVerificationCallBack, SSOChangePhoneCallBack {
    /**
     * phone is the key into mVids. While it is empty, onSendCodeSuccess stores no id, so
     * startVerification answers with invalid_code_error.
     */
    var phone: String = ""
    /**
     * Kept so a CHANGE_PHONE retry can resend the same number. While it is empty, that retry does
     * nothing.
     */
    private var newPhone = ""
    /**
     * Holds the last code that passed the length check, so a VERIFY retry can confirm the same
     * code again.
     */
    private var code: String = ""
    private var resendAllowed = true
    private val mVerificationInteractor: VerificationInteractor by lazy { ssoClient.getInteractor<VerificationInteractor>() }
    lateinit var profileType: ProfileManager.ProfileType

    companion object {
        // verification ids keyed by phone number, shared across presenter instances
        private val mVids = HashMap<String, String>()

        /**
         * Each code is sent as the request code of its interactor call and matched in
         * onOopsRetryAction to choose which request to repeat.
         */
        const val RESEND_ACTION_CODE = 0x10
        const val VERIFY_ACTION_CODE = 0x11
        const val CHANGE_PHONE_ACTION_CODE = 0x12
    }

    override fun onOopsClosedAction(requestCode: Int) {
        //do nothing
    }

    override fun onOopsRetryAction(requestCode: Int) {
        when (requestCode) {
            RESEND_ACTION_CODE -> {
                resendSms()
            }
            VERIFY_ACTION_CODE -> {
                startVerification(code)
            }
            CHANGE_PHONE_ACTION_CODE -> {
                if (newPhone.isNotEmpty())
                    sendChangePhoneRequest(newPhone, profileType)
            }
        }
    }

    fun startVerification(code: String) {
        // Shorter input is ignored without any message. For example, "12345" returns here, while
        // "123456" goes on.
        if (code.length < 6)
            return
        this.code = code
        // If no code has been sent for this phone, or its id was already used up, the error is
        // shown locally and no request is made.
        if (mVids[phone].isNullOrEmpty()) {
            view?.onError("invalid_code_error")
            return
        }
        mVerificationInteractor.confirmVerification(
            VerificationInteractor.TypeMode.SMS,
            code,
            mVids[phone] ?: "",
            VERIFY_ACTION_CODE,
            profileType,
            this
        )
    }

    fun resendSms(){
        if (resendAllowed){
            mVerificationInteractor.sendVerification(
                SSOProvider.provider.lang,
                RESEND_ACTION_CODE,
                profileType,
                VerificationInteractor.TypeMode.SMS,
                this
            )
        }else{
            view?.disableResend()
            view?.onError("resend_not_allowed")
        }
    }

    fun startChangePhone() {
        showChangePhoneDialog(phone)
    }

    override fun onDialogConfirm(reqCode: Int, bundle: Bundle?) {
        // The number is stored before the request so that a retry can send it again.
        newPhone = bundle?.getString(ChangeMobileNumberDialog.KEY_PHONE) ?: ""
        sendChangePhoneRequest(newPhone, profileType)
    }

    private fun sendChangePhoneRequest(phone: String, changeType: ProfileManager.ProfileType) {
        mChangePhoneInteractor.executeChangePhone(phone, CHANGE_PHONE_ACTION_CODE, changeType, this)
    }

    private val mChangePhoneInteractor: ChangePhoneInteractor by lazy {
        ssoClient.getInteractor<ChangePhoneInteractor>()
    }

    override fun onSendCodeSuccess(resendTime: Int, vid: String) {
        if (phone.isNotEmpty()) {
            // This overwrites any earlier id for the same phone, so only the most recent code's id
            // is used to confirm.
            mVids[phone] = vid
        }
        view?.resendSuccess(resendTime)
    }

    override fun onConfirmSuccess(forgotToken: String?) {
        if (phone.isNotEmpty()) {
            // Once the id is removed, a further startVerification for this phone fails locally
            // until a new code is sent.
            mVids.remove(phone)
        }
        flowController.onConfirmSmsVerificationSuccess()
    }

    override fun verificationAbuse(resendTime: Int, message: String?) {
        // The view receives resendTime scaled by 1000. For example, 60 becomes 60000.
        view?.verificationAbuse(resendTime * 1000)
    }

    override fun onChangePhoneSuccess(phone: String) {
        // The old number's verification id is dropped before switching, because a code sent to the
        // old phone must not confirm the new one; resendSms then fetches a fresh id, even when the
        // server had refused a resend to the old number.
        mVids.remove(this.phone)
        this.phone = phone
        resendAllowed = true
        view?.setDescription(this.phone)
        resendSms()
    }

    override fun handleError(error: SSOError, reqCode: Int, message: String?) {
        when(error){
            SSOError.RESEND_NOT_ALLOWED -> {
                // Once the server refuses a resend, the flag stays false until the phone is changed,
                // so later resend taps are answered locally without a request.
                resendAllowed = false
                view?.onError("resend_not_allowed")
                view?.disableResend()
            }
            SSOError.CODE_ATTEMPT_NOT_ALLOWED -> {
                view?.onError("error_code_attempt_not_allowed")
            }
            SSOError.INVALID_PHONE -> {
                // An invalid phone is shown as a content error, not through onError.
                view?.changeContentError("invalid_phone_error")
            }
            SSOError.INVALID_CODE -> {
                view?.onError("invalid_code_error")
            }
            else -> {
                // Errors not listed above fall back to the base presenter's handling.
                super.handleError(error, reqCode, message)
            }
        }
    }
}
