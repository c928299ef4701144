// Stand-in for the SSO core's change-phone part: not the real client.
package com.altadex.ssoauth2core.changePhone

import com.altadex.ssoauth2core.SSOClient
import com.altadex.ssoauth2core.common.BaseInteractorImpl
import com.altadex.ssoauth2core.common.SSOChangePhoneCallBack
import com.altadex.ssoauth2core.common.SSOError
import com.altadex.ssoauth2core.common.fail
import com.altadex.ssoauth2core.profile.ProfileManager
import com.altadex.ssoauth2core.rest.ApiGateway
import com.altadex.ssoauth2core.validator.FieldValidator

interface ChangePhoneInteractor {
    fun executeChangePhone(phone: String, reqCode: Int = 0, profileType: ProfileManager.ProfileType,
                           callBack: SSOChangePhoneCallBack)
}

class ChangePhoneInteractorImpl(client: SSOClient, private val fieldValidator: FieldValidator,
                                private val gateway: ApiGateway) : BaseInteractorImpl(client), ChangePhoneInteractor {
    /** Gives the profile's user the new phone, unverified until a code sent to it is confirmed. */
    override fun executeChangePhone(phone: String, reqCode: Int, profileType: ProfileManager.ProfileType,
                                    callBack: SSOChangePhoneCallBack) = send(callBack, reqCode) {
        if (!fieldValidator.phoneValidator.isValid(phone)) fail(SSOError.INVALID_PHONE)
        val user = client.user(profileType)
        if (client.service.users.any { it != user && client.service.samePhone(it.phone, phone) })
            fail(SSOError.PHONE_REGISTERED)
        user.phone = phone
        user.phoneVerified = false
        client.updated(user)
        callBack.onChangePhoneSuccess(phone)
    }
}
