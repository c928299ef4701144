// Stand-in for the SSO core's sign-in (authorization) part: not the real client.
package com.altadex.ssoauth2core.authorization

import com.altadex.ssoauth2core.SSOClient
import com.altadex.ssoauth2core.User
import com.altadex.ssoauth2core.account.UserAccount
import com.altadex.ssoauth2core.common.BaseInteractorImpl
import com.altadex.ssoauth2core.common.SSOAuthorizationCallBack
import com.altadex.ssoauth2core.common.SSOError
import com.altadex.ssoauth2core.common.fail
import com.altadex.ssoauth2core.validator.FieldValidator

interface AuthorizationInteractor {
    /** Signs in with the token this device keeps for the account. */
    fun authorize(userAccount: UserAccount, reqCode: Int = 0, callBack: SSOAuthorizationCallBack)
    /** Signs in with an email or phone and the password. */
    fun authorize(login: String, password: String, reqCode: Int, callBack: SSOAuthorizationCallBack)
    fun onInternalStop()
}

class AuthorizationInteractorImpl(client: SSOClient, private val fieldValidator: FieldValidator) :
    BaseInteractorImpl(client), AuthorizationInteractor {
    override fun authorize(userAccount: UserAccount, reqCode: Int, callBack: SSOAuthorizationCallBack) =
        send(callBack, reqCode) {
            val user = client.service.tokens[client.userAccountWorker.tokenOf(userAccount.email)]
            signIn(user?.takeIf { it.email == userAccount.email }, callBack)
        }

    override fun authorize(login: String, password: String, reqCode: Int, callBack: SSOAuthorizationCallBack) =
        send(callBack, reqCode) { signIn(client.service.find(login)?.takeIf { it.password == password }, callBack) }

    /** Puts the user's profile and a new token into the profile cache. */
    private fun signIn(user: User?, callBack: SSOAuthorizationCallBack) {
        if (user == null) fail(SSOError.INVALID_CREDENTIALS)
        client.profileManager.profileCache.userProfile = user.profile()
        client.profileManager.profileCache.token = client.service.issueToken(user)
        callBack.onAuthSuccess()
    }
}
