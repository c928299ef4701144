// Stand-in for the SSO core's task callbacks and user errors: not the real client.
package com.altadex.ssoauth2core.tasks

import com.altadex.ssoauth2core.account.UserAccountItem
import com.altadex.ssoauth2core.common.SSOError

interface AllVisibleAccountsCallBack {
    fun onSuccess(accounts: List<UserAccountItem>)
    fun onError(error: SSOError, message: String?)
}

interface CurrentAccountCallBack {
    /** [account] is null while no account is current. */
    fun onSuccess(account: UserAccountItem?)
    fun onError(error: SSOError, message: String?)
}

interface GetAttributesTaskCallBack {
    fun onSuccess(attributes: Map<String, String>)
    fun onError(error: SSOError, message: String?)
}

interface SignOutCallback {
    fun onSuccess()
    fun onError(error: SSOError, message: String?)
}

interface TokenCallBack {
    fun onSuccess(token: String)
    fun onError(error: SSOError, message: String?)
}

interface UpdateAttributeTaskCallBack {
    fun onSuccess()
    fun onError(error: SSOError, message: String?)
}

enum class UserErrorTypes { NOT_VALID_EMAIL, UNKNOWN }

interface UserError {
    fun onError(userErrorTypes: UserErrorTypes = UserErrorTypes.UNKNOWN, msg: String? = null)
}
