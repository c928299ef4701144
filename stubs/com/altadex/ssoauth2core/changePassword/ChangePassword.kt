// Stand-in for the SSO core's change-password part: not the real client.
package com.altadex.ssoauth2core.changePassword

import com.altadex.ssoauth2core.SSOClient
import com.altadex.ssoauth2core.common.BaseInteractorImpl
import com.altadex.ssoauth2core.common.SSOChangePasswordCallBack
import com.altadex.ssoauth2core.common.SSOError
import com.altadex.ssoauth2core.common.fail
import com.altadex.ssoauth2core.profile.ProfileManager
import com.altadex.ssoauth2core.rest.ApiGateway
import com.altadex.ssoauth2core.rest.SSOHttpRequest
import com.altadex.ssoauth2core.validator.FieldValidator
import com.altadex.ssoauth2core.validator.PasswordValidator

interface ChangePasswordInteractor {
    fun getPasswordValidator(): PasswordValidator

    fun executeChangePassword(oldPass: String, newPass: String, confirmPass: String, reqCode: Int,
                              callBack: SSOChangePasswordCallBack)
}

class ChangePasswordInteractorImpl(client: SSOClient, private val fieldValidator: FieldValidator,
                                   private val request: SSOHttpRequest, private val gateway: ApiGateway) :
    BaseInteractorImpl(client), ChangePasswordInteractor {
    override fun getPasswordValidator() = fieldValidator.passwordValidator

    /** Changes the current account's password once the old one is right. */
    override fun executeChangePassword(oldPass: String, newPass: String, confirmPass: String, reqCode: Int,
                                       callBack: SSOChangePasswordCallBack) = send(callBack, reqCode) {
        val user = client.user(ProfileManager.ProfileType.CURRENT_ACTUAL_PROFILE)
        if (user.password != oldPass) fail(SSOError.WRONG_PASSWORD)
        if (!getPasswordValidator().isValid(newPass)) fail(SSOError.INVALID_NEW_PASS)
        if (newPass != confirmPass) fail(SSOError.PASSWORD_MISMATCH)
        user.password = newPass
        callBack.onChangePassSuccess()
    }
}
