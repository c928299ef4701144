package com.altadex.oauth2ui.changePhone

import android.view.View
import com.countryslib.PhoneInputLayout
import com.altadex.oauth2ui.account.AccountSettingsFlow
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.TextValidatorBox
import com.altadex.oauth2ui.misc.PhoneInputValidator
import com.altadex.ssoauth2core.changePhone.ChangePhoneInteractor
import com.altadex.ssoauth2core.common.SSOChangePhoneCallBack
import com.altadex.ssoauth2core.common.SSOError
import com.altadex.ssoauth2core.profile.ProfileManager

/**
 * INFO mode shows the current phone and lets an unverified one go to SMS verification; EDIT mode
 * submits a new number, which then gets its code screen.
 */
class ChangePhonePresenter : BasePresenter<AccountSettingsFlow, ChangePhoneView>(), SSOChangePhoneCallBack {

    /**
     * Lazy, so the interactor is fetched from ssoClient only on the first submit.
     */
    private val changeInteractor by lazy { ssoClient.getInteractor<ChangePhoneInteractor>() }

    private var phone = ""
    private var mode = EditMode.INFO
    private var status = VStatus.UNVERIFIED
    // Last number submitted, repeated on retry
    private var newPhone = ""
    /**
     * Last result of the number validator, kept so switching back to EDIT mode reapplies it
     * without a new change.
     */
    private var inputValid = false

    /**
     * Call before setupDynamicFields; until then the screen shows an empty, unverified number in
     * INFO mode.
     */
    fun initialize(phone: String, mode: EditMode, status: VStatus) {
        this.phone = phone
        this.mode = mode
        this.status = status
    }

    fun setupDynamicFields() {
        view?.setPhone(phone)
        view?.setStatus(status)
        view?.setMode(mode)
        // A verified number has nothing to confirm in INFO mode.
        view?.setActionButtonVisibility(
            if (mode == EditMode.INFO && status == VStatus.VERIFIED) View.GONE else View.VISIBLE)
        // INFO mode needs no input, so its button is always ready.
        view?.buttonIsReady(mode == EditMode.INFO || inputValid)
    }

    fun onChangeModeClick() {
        // inputValid is kept across the switch, so EDIT mode shows the last validation at once.
        mode = if (mode == EditMode.INFO) EditMode.EDIT else EditMode.INFO
        setupDynamicFields()
    }

    fun startMainAction(input: String) {
        when (mode) {
            // INFO mode sends the current number to SMS verification, not the typed input.
            EditMode.INFO -> flowController.changePhoneAction(phone)
            EditMode.EDIT -> changePhone(input)
        }
    }

    private fun changePhone(phone: String) {
        // Stored before the request, so a retry from the Oops screen repeats this exact number.
        newPhone = phone
        view?.hideError()
        changeInteractor.executeChangePhone(phone, profileType = ProfileManager.ProfileType.CURRENT_ACTUAL_PROFILE, callBack = this)
    }

    override fun onChangePhoneSuccess(phone: String) {
        flowController.phoneWasChanged(phone)
    }

    override fun handleError(error: SSOError, reqCode: Int, message: String?) {
        when (error) {
            // An invalid number is shown on the screen; every other error goes to the base
            // presenter.
            SSOError.INVALID_PHONE -> view?.showError("invalid_phone_error")
            else -> super.handleError(error, reqCode, message)
        }
    }

    override fun onOopsRetryAction(requestCode: Int) {
        // Before the first submit there is nothing to repeat.
        if (newPhone.isNotEmpty()) changePhone(newPhone)
    }

    override fun onOopsClosedAction(requestCode: Int) {}

    /**
     * The new number gates the button only in EDIT mode; INFO mode's confirm needs no input.
     */
    fun provideInputs(phoneInputLayout: PhoneInputLayout) {
        // Throws when the layout holds no edit text.
        val phoneValidatorBox = TextValidatorBox(phoneInputLayout.editText!!, PhoneInputValidator(phoneInputLayout))
        setupActivators(arrayOf(phoneValidatorBox)) {
            inputValid = it
            view?.buttonIsReady(mode == EditMode.INFO || it)
        }
    }
}
