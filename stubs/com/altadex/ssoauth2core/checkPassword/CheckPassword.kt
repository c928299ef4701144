// Stand-in for the SSO core's check-password part: not the real client.
package com.altadex.ssoauth2core.checkPassword

import com.altadex.ssoauth2core.SSOClient
import com.altadex.ssoauth2core.common.BaseInteractorImpl
import com.altadex.ssoauth2core.common.SSOCheckPasswordCallBack
import com.altadex.ssoauth2core.common.SSOError
import com.altadex.ssoauth2core.common.fail
import com.altadex.ssoauth2core.profile.ProfileManager
import com.altadex.ssoauth2core.rest.ApiGateway
import com.altadex.ssoauth2core.rest.SSOHttpRequest
import com.altadex.ssoauth2core.validator.FieldValidator

interface CheckPasswordInteractor {
    fun executeCheckPassword(password: String, reqCode: Int, callBack: SSOCheckPasswordCallBack)
}

class CheckPasswordInteractorImpl(client: SSOClient, private val fieldValidator: FieldValidator,
                                  private val request: SSOHttpRequest, private val gateway: ApiGateway) :
    BaseInteractorImpl(client), CheckPasswordInteractor {
    /** Answers whether [password] is the current account's password. */
    override fun executeCheckPassword(password: String, reqCode: Int, callBack: SSOCheckPasswordCallBack) =
        send(callBack, reqCode) {
            if (client.user(ProfileManager.ProfileType.CURRENT_ACTUAL_PROFILE).password != password)
                fail(SSOError.WRONG_PASSWORD)
            callBack.onCheckSuccess()
        }
}
