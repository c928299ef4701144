/*
 * Loads the user's profile when the view is created, shows its name, email and phone, and lets the
 * user save a new name. Both requests pass this presenter as their callback, tagged with a request
 * code that the retry handler uses to repeat the matching call. The phone from the last profile
 * load is cached for the phone-change flow.
 */
package com.altadex.oauth2ui.account

import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.ssoauth2core.common.SSOError
import com.altadex.ssoauth2core.common.SSOProfileCallBack
import com.altadex.ssoauth2core.common.SSOUpdateProfileCallBack
import com.altadex.ssoauth2core.dto.UserProfile
import com.altadex.ssoauth2core.profile.ProfileInteractor
import com.altadex.ssoauth2core.profile.UpdateProfileInteractor

class AccountSettingsPresenter : BasePresenter<AccountSettingsFlow, AccountSettingsView>(),
    SSOUpdateProfileCallBack, SSOProfileCallBack {

    private val profileInteractor: ProfileInteractor by lazy {
        ssoClient.getInteractor<ProfileInteractor>()
    }

    private val updateProfileInteractor: UpdateProfileInteractor by lazy {
        ssoClient.getInteractor<UpdateProfileInteractor>()
    }

    /**
     * Set only by saveUserName and read by the update retry, so that retry assumes a save ran
     * first.
     */
    private lateinit var currUserName: String

    private var email: String = ""
    private var phone: String = ""

    companion object {
        private const val UPDATE_REQ_CODE = 1
        private const val PROFILE_REQ_CODE = 2
    }

    /**
     * Maps each request code back to its call: code 1 resends the last name saved, code 2 reloads
     * the profile, and any other code does nothing.
     */
    override fun onOopsRetryAction(requestCode: Int) = when (requestCode) {
        UPDATE_REQ_CODE -> saveUserName(currUserName)
        PROFILE_REQ_CODE -> getUserProfile()
        else -> {}
    }

    override fun onOopsClosedAction(requestCode: Int) {}

    override fun onViewCreated() {
        super.onViewCreated()
        getUserProfile()
    }

    private fun getUserProfile() {
        profileInteractor.getProfile(PROFILE_REQ_CODE, this@AccountSettingsPresenter)
    }

    /**
     * Both callback interfaces declare this method, so Kotlin needs an explicit override; it and
     * refreshTokenError delegate to the update callback's version.
     */
    override fun invalidTokenError(reqCode: Int, message: String?) {
        super<SSOUpdateProfileCallBack>.invalidTokenError(reqCode, message)
    }

    override fun refreshTokenError(reqCode: Int, message: String?) {
        super<SSOUpdateProfileCallBack>.refreshTokenError(reqCode, message)
    }

    override fun onUpdateSuccess() {
        view?.onSuccessUpdateUserName()
    }

    override fun onProfileSuccess(profile: UserProfile) {
        email = profile.email
        // A null phone is stored as empty, so changePhoneAction always passes a non-null string.
        phone = profile.phone ?: ""
        view?.setUserName(profile.name ?: "")
        view?.setEmail(profile.email ?: "")
        view?.setPhone(profile.phone ?: "")
    }

    override fun handleError(error: SSOError, reqCode: Int, message: String?) {
        when (error) {
            // An invalid name is reported to the view as a message key; every other error goes to
            // the base handler.
            SSOError.INVALID_USERNAME -> view?.onFailureUpdateUserName("error_username_change")
            else -> super.handleError(error, reqCode, message)
        }
    }

    fun saveUserName(userName: String) {
        currUserName = userName
        // The second argument is passed as null, and the result comes back through this
        // presenter's callbacks under code 1.
        updateProfileInteractor.executeUpdateProfile(userName, null, UPDATE_REQ_CODE, this)
    }

    fun changePhoneAction() = flowController.checkPhoneChangeAction(phone)

    fun changePasswordAction() = flowController.showAccountChangePasswordFragment()
}
