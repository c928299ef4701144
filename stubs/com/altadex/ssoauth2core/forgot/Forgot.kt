// Stand-in for the SSO core's forgot-password part: not the real client.
package com.altadex.ssoauth2core.forgot

import com.altadex.ssoauth2core.SSOClient
import com.altadex.ssoauth2core.common.BaseInteractorImpl
import com.altadex.ssoauth2core.common.RESEND_TIME
import com.altadex.ssoauth2core.common.SSOError
import com.altadex.ssoauth2core.common.SSOForgotGetCallBack
import com.altadex.ssoauth2core.common.SSOForgotRecoverCallBack
import com.altadex.ssoauth2core.common.SSOVerificationCallBack
import com.altadex.ssoauth2core.common.fail
import com.altadex.ssoauth2core.rest.ApiGateway
import com.altadex.ssoauth2core.rest.SSOHttpRequest
import com.altadex.ssoauth2core.validator.FieldValidator
import com.altadex.ssoauth2core.validator.PasswordValidator

interface ForgotGetInteractor {
    /** Finds the user by email or phone; a phone answers only when it is verified. */
    fun execute(content: String, reqCode: Int = 0, callBack: SSOForgotGetCallBack)
}

class ForgotGetInteractorImpl(client: SSOClient, private val request: SSOHttpRequest,
                              private val fieldValidator: FieldValidator, private val gateway: ApiGateway) :
    BaseInteractorImpl(client), ForgotGetInteractor {
    override fun execute(content: String, reqCode: Int, callBack: SSOForgotGetCallBack) = send(callBack, reqCode) {
        val byEmail = fieldValidator.emailValidator.isValid(content)
        if (!byEmail && !fieldValidator.phoneValidator.isValid(content))
            fail(if (content.contains('@')) SSOError.INVALID_EMAIL else SSOError.INVALID_PHONE)
        val user = client.service.find(content) ?: fail(SSOError.INVALID_USER)
        if (byEmail) callBack.onEmailSuccess(user.email)
        else if (user.phoneVerified) callBack.onEmailAndPhoneSuccess(user.email, user.phone!!)
        else fail(SSOError.NOT_VERIFIED_PHONE)
    }
}

interface ForgotVerifyInteractor {
    /** Sends a password-recovery code to [phone], which may also be an email. */
    fun executeSendRequest(phone: String, appId: String, lang: String, reqCode: Int, callBack: SSOVerificationCallBack)
    fun executeConfirmRequest(smsCode: String, vid: String, reqCode: Int, callBack: SSOVerificationCallBack)
}

class ForgotVerifyInteractorImpl(client: SSOClient, private val fieldValidator: FieldValidator,
                                 private val sendRequest: SSOHttpRequest, private val confirmRequest: SSOHttpRequest,
                                 private val gateway: ApiGateway) : BaseInteractorImpl(client), ForgotVerifyInteractor {
    override fun executeSendRequest(phone: String, appId: String, lang: String, reqCode: Int,
                                    callBack: SSOVerificationCallBack) = send(callBack, reqCode) {
        val user = client.service.find(phone) ?: fail(SSOError.INVALID_USER)
        val to = if (user.email.equals(phone, true)) user.email
        else user.phone?.takeIf { user.phoneVerified } ?: fail(SSOError.NOT_VERIFIED_PHONE)
        callBack.onSendCodeSuccess(RESEND_TIME, client.service.sendCode(user, to, forgot = true))
    }

    override fun executeConfirmRequest(smsCode: String, vid: String, reqCode: Int, callBack: SSOVerificationCallBack) =
        send(callBack, reqCode) { callBack.onConfirmSuccess(client.service.confirm(smsCode, vid)) }
}

interface ForgotRecoverInteractor {
    val passwordValidator: PasswordValidator

    fun executePasswordRecover(newPass: String, confirmPass: String, forgotToken: String, reqCode: Int = 0,
                               callBack: SSOForgotRecoverCallBack)
}

class ForgotRecoverInteractorImpl(client: SSOClient, private val fieldValidator: FieldValidator,
                                  private val request: SSOHttpRequest, private val gateway: ApiGateway) :
    BaseInteractorImpl(client), ForgotRecoverInteractor {
    override val passwordValidator get() = fieldValidator.passwordValidator

    /** Sets the new password of the user the forgot token was given for; the token is used up. */
    override fun executePasswordRecover(newPass: String, confirmPass: String, forgotToken: String, reqCode: Int,
                                        callBack: SSOForgotRecoverCallBack) = send(callBack, reqCode) {
        val user = client.service.forgotTokens[forgotToken] ?: fail(SSOError.INVALID_TOKEN)
        if (!passwordValidator.isValid(newPass)) fail(SSOError.INVALID_PASSWORD)
        if (newPass != confirmPass) fail(SSOError.PASSWORD_MISMATCH)
        user.password = newPass
        client.service.forgotTokens.remove(forgotToken)
        callBack.onRecoverSuccess()
    }
}
