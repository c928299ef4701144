// Stand-in for the SSO core's email and SMS verification part: not the real client.
package com.altadex.ssoauth2core.verification

import com.altadex.ssoauth2core.SSOClient
import com.altadex.ssoauth2core.common.BaseInteractorImpl
import com.altadex.ssoauth2core.common.RESEND_TIME
import com.altadex.ssoauth2core.common.SSOError
import com.altadex.ssoauth2core.common.SSOVerificationCallBack
import com.altadex.ssoauth2core.common.fail
import com.altadex.ssoauth2core.profile.ProfileManager
import com.altadex.ssoauth2core.validator.FieldValidator

interface VerificationInteractor {
    enum class TypeMode { SMS, EMAIL }

    /** Sends a code to the email or phone of the profile. */
    fun sendVerification(lang: String, reqCode: Int, profileType: ProfileManager.ProfileType, typeMode: TypeMode,
                         callBack: SSOVerificationCallBack)

    fun confirmVerification(typeMode: TypeMode, code: String, vid: String, reqCode: Int,
                            profileType: ProfileManager.ProfileType, callBack: SSOVerificationCallBack)
}

class VerificationInteractorImpl(client: SSOClient, private val fieldValidator: FieldValidator) :
    BaseInteractorImpl(client), VerificationInteractor {
    override fun sendVerification(lang: String, reqCode: Int, profileType: ProfileManager.ProfileType,
                                  typeMode: VerificationInteractor.TypeMode, callBack: SSOVerificationCallBack) =
        send(callBack, reqCode) {
            val user = client.user(profileType)
            val to = if (typeMode == VerificationInteractor.TypeMode.EMAIL) user.email
            else user.phone ?: fail(SSOError.INVALID_PHONE)
            callBack.onSendCodeSuccess(RESEND_TIME, client.service.sendCode(user, to, forgot = false))
        }

    override fun confirmVerification(typeMode: VerificationInteractor.TypeMode, code: String, vid: String, reqCode: Int,
                                     profileType: ProfileManager.ProfileType, callBack: SSOVerificationCallBack) =
        send(callBack, reqCode) {
            client.user(profileType)
            callBack.onConfirmSuccess(client.service.confirm(code, vid))
        }
}
