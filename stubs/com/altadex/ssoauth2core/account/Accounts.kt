// Stand-in for the SSO core's device accounts (the accounts signed in on this device): not the real client.
package com.altadex.ssoauth2core.account

import com.altadex.ssoauth2core.SSOClient
import com.altadex.ssoauth2core.dto.UserProfile

data class UserAccount(val email: String, val name: String?, var isVisible: Boolean = true)

class UserAccountItem(val email: String)

abstract class SaveAccountCallBack {
    abstract fun onUpdateAccountSuccess()
    abstract fun onUpdateAccountError()
}

/** The accounts stored on this device with their tokens, and which of them is current. */
class UserAccountWorker internal constructor(private val client: SSOClient) {
    private val accounts = mutableListOf<UserAccount>()
    private val tokens = mutableMapOf<String, String>()

    var currentEmail: String? = null
        private set
    val accessToken: String? get() = currentEmail?.let { tokens[it] }
    /** Copies, so a change to one is kept only through updateAccountWithCheckedChange. */
    val allAccounts: List<UserAccount> get() = accounts.map { it.copy() }
    val isExistAccounts: Boolean get() = accounts.isNotEmpty()
    var isAccountSetupFinished = false
        private set

    /** Loads the stored accounts (none survive the process here) and then calls [onDone]. */
    fun initialize(onDone: () -> Unit) {
        client.handler.post {
            isAccountSetupFinished = true
            onDone()
        }
    }

    fun setupAccountAsDefault(profile: UserProfile, token: String) {
        accounts.removeAll { it.email == profile.email }
        accounts.add(UserAccount(profile.email, profile.name))
        tokens[profile.email] = token
        currentEmail = profile.email
    }

    fun removeAccount(account: UserAccount, cb: SaveAccountCallBack) {
        if (!accounts.removeAll { it.email == account.email }) return cb.onUpdateAccountError()
        client.service.tokens.remove(tokens.remove(account.email))
        if (currentEmail == account.email) currentEmail = null
        cb.onUpdateAccountSuccess()
    }

    fun updateAccountWithCheckedChange(account: UserAccount) {
        accounts.find { it.email == account.email }?.isVisible = account.isVisible
    }

    fun getUserAccountWithEmailIfItVisible(email: String): UserAccount? =
        accounts.find { it.email == email && it.isVisible }?.copy()

    internal fun tokenOf(email: String) = tokens[email]

    internal fun setToken(email: String, token: String) {
        tokens[email] = token
    }

    internal fun rename(email: String, name: String?) {
        val i = accounts.indexOfFirst { it.email == email }
        if (i >= 0) accounts[i] = accounts[i].copy(name = name)
    }

    internal fun signOut() {
        currentEmail = null
    }
}
