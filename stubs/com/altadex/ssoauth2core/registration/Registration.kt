// Stand-in for the SSO core's sign-up (registration) part: not the real client.
package com.altadex.ssoauth2core.registration

import com.altadex.ssoauth2core.SSOClient
import com.altadex.ssoauth2core.User
import com.altadex.ssoauth2core.common.BaseInteractorImpl
import com.altadex.ssoauth2core.common.SSOError
import com.altadex.ssoauth2core.common.SSORegistrationCallBack
import com.altadex.ssoauth2core.common.fail

interface RegistrationInteractor {
    fun startRegistrationAction(email: String, phoneNumber: String?, password: String, userName: String,
                                callback: SSORegistrationCallBack)
}

class RegistrationInteractorImpl(client: SSOClient) : BaseInteractorImpl(client), RegistrationInteractor {
    /** Stores the new user and caches its profile and a token, as a sign-in does. */
    override fun startRegistrationAction(email: String, phoneNumber: String?, password: String, userName: String,
                                         callback: SSORegistrationCallBack) = send(callback, 0) {
        val validator = client.fieldValidator
        val service = client.service
        if (!validator.emailValidator.isValid(email)) fail(SSOError.INVALID_EMAIL)
        if (phoneNumber != null && !validator.phoneValidator.isValid(phoneNumber)) fail(SSOError.INVALID_PHONE)
        if (!validator.passwordValidator.isValid(password)) fail(SSOError.INVALID_PASSWORD)
        if (service.users.any { it.email.equals(email, true) }) fail(SSOError.EMAIL_REGISTERED)
        if (phoneNumber != null && service.users.any { service.samePhone(it.phone, phoneNumber) }) fail(SSOError.PHONE_REGISTERED)
        val user = User(email, phoneNumber, userName, password).also { service.users.add(it) }
        client.profileManager.profileCache.userProfile = user.profile()
        client.profileManager.profileCache.token = service.issueToken(user)
        callback.onRegistrationSuccess(email, phoneNumber, userName)
    }
}
