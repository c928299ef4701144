/*
 * Sends a non-empty phone number to the change-phone interactor for the current profile and, on
 * success, passes the number to the flow controller. The number is stored first, so the retry
 * action can resend the same request. An empty number and an INVALID_PHONE error both show the
 * same error key on the view. provideInputs links a phone validator to the view's button
 * readiness.
 */
package com.altadex.oauth2ui.setphone

import com.countryslib.PhoneInputLayout
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.TextValidatorBox
import com.altadex.oauth2ui.common.VerificationFlow
import com.altadex.oauth2ui.misc.PhoneInputValidator
import com.altadex.ssoauth2core.changePhone.ChangePhoneInteractor
import com.altadex.ssoauth2core.common.SSOChangePhoneCallBack
import com.altadex.ssoauth2core.common.SSOError
import com.altadex.ssoauth2core.profile.ProfileManager

class SetPhonePresenter : BasePresenter<VerificationFlow, SetPhoneView>(), SSOChangePhoneCallBack {

    /**
     * Lazy, so the interactor is fetched from ssoClient on first use, not when the presenter is
     * built.
     */
    private val changeInteractor by lazy { ssoClient.getInteractor<ChangePhoneInteractor>() }

    /**
     * Empty until setPhone runs.
     */
    private var phone = ""

    override fun onOopsClosedAction(requestCode: Int) { }

    override fun onOopsRetryAction(requestCode: Int) {
        setPhone(phone)
    }

    fun setPhone(phone: String) {
        this.phone = phone
        if (phone.isNotEmpty()) {
            changeInteractor.executeChangePhone(phone, profileType = ProfileManager.ProfileType.CURRENT_ACTUAL_PROFILE, callBack = this)
        } else {
            view?.showError("invalid_phone_error")
        }
    }

    override fun onChangePhoneSuccess(phone: String) {
        flowController.changePhoneAction(phone)
    }

    override fun handleError(error: SSOError, reqCode: Int, message: String?) {
        when (error) {
            SSOError.INVALID_PHONE -> view?.showError("invalid_phone_error")
            else -> super.handleError(error, reqCode, message)
        }
    }

    fun provideInputs(mobileNumberTl: PhoneInputLayout) {
        // The !! throws if the layout has no edit text.
        val phoneValidatorBox = TextValidatorBox(mobileNumberTl.editText!!, PhoneInputValidator(mobileNumberTl))
        setupActivators(arrayOf(phoneValidatorBox)) {
            view?.buttonIsReady(it)
        }
    }
}
