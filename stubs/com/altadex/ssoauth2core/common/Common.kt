// Stand-in for the SSO core's common types (callbacks, errors, tasks, interactor base): not the real sign-in client.
package com.altadex.ssoauth2core.common

import com.altadex.ssoauth2core.SSOClient
import com.altadex.ssoauth2core.dto.UserProfile

enum class SSOError {
    INVALID_REQUEST, SERVER, UNKNOWN, INVALID_TOKEN, INVALID_PARAMS, NETWORK, INVALID_USERNAME,
    INVALID_PASSWORD, WRONG_PASSWORD, INVALID_NEW_PASS, PASSWORD_MISMATCH, RESEND_NOT_ALLOWED,
    CODE_ATTEMPT_NOT_ALLOWED, INVALID_CODE, INVALID_PHONE, INVALID_EMAIL, INVALID_USER,
    NOT_VERIFIED_PHONE, EMAIL_REGISTERED, PHONE_REGISTERED, INVALID_CREDENTIALS, MIGRATE
}

/** A failed request of the service; the interactor hands it to the callback's onError. */
internal class SSOException(val error: SSOError, message: String? = null) : Exception(message)

/** Seconds before the service lets a code be sent again. */
internal const val RESEND_TIME = 60

internal fun fail(error: SSOError, message: String? = null): Nothing = throw SSOException(error, message)

interface SSOTask {
    fun doIt(): SSOTask
}

interface CoreProgressCallBack {
    fun startProgress()
    fun endProgress()
}

interface SSOErrorCallback {
    fun onError(error: SSOError, message: String?, reqCode: Int)
    fun invalidTokenError(reqCode: Int, message: String?) = onError(SSOError.INVALID_TOKEN, message, reqCode)
    fun refreshTokenError(reqCode: Int, message: String?) = onError(SSOError.INVALID_TOKEN, message, reqCode)
}

interface SSOAuthorizationCallBack : SSOErrorCallback, CoreProgressCallBack {
    fun onAuthSuccess()
}

interface SSOProfileCallBack : SSOErrorCallback, CoreProgressCallBack {
    fun onProfileSuccess(profile: UserProfile)
}

interface SSOUpdateProfileCallBack : SSOErrorCallback, CoreProgressCallBack {
    fun onUpdateSuccess()
}

interface SSOCheckPasswordCallBack : SSOErrorCallback, CoreProgressCallBack {
    fun onCheckSuccess()
}

interface SSOChangePasswordCallBack : SSOErrorCallback, CoreProgressCallBack {
    fun onChangePassSuccess()
}

interface SSOChangePhoneCallBack : SSOErrorCallback, CoreProgressCallBack {
    fun onChangePhoneSuccess(phone: String)
}

interface SSOVerificationCallBack : SSOErrorCallback, CoreProgressCallBack {
    fun onSendCodeSuccess(resendTime: Int, vid: String)
    fun onConfirmSuccess(forgotToken: String?)
    fun verificationAbuse(resendTime: Int, message: String?)
}

interface SSOForgotGetCallBack : SSOErrorCallback, CoreProgressCallBack {
    fun onEmailSuccess(email: String)
    fun onEmailAndPhoneSuccess(email: String, phone: String)
}

interface SSOForgotRecoverCallBack : SSOErrorCallback, CoreProgressCallBack {
    fun onRecoverSuccess()
}

interface SSORegistrationCallBack : SSOErrorCallback, CoreProgressCallBack {
    fun onRegistrationSuccess(email: String, phone: String?, name: String?)
}

open class BaseInteractorImpl(internal val client: SSOClient) {
    private var generation = 0

    /** Drops the callbacks of the requests running now: their results go nowhere. */
    fun onInternalStop() {
        generation++
    }

    /**
     * Runs [work] as a request to the service: progress starts now, and the answer reaches the
     * callback on the main thread after this call returned, right after endProgress.
     */
    internal fun <C> send(callBack: C, reqCode: Int, work: () -> Unit)
            where C : CoreProgressCallBack, C : SSOErrorCallback {
        val started = generation
        callBack.startProgress()
        client.handler.post {
            if (started != generation) return@post
            callBack.endProgress()
            try {
                client.checkOnline()
                work()
            } catch (e: SSOException) {
                if (e.error == SSOError.INVALID_TOKEN) callBack.invalidTokenError(reqCode, e.message)
                else callBack.onError(e.error, e.message, reqCode)
            }
        }
    }
}
