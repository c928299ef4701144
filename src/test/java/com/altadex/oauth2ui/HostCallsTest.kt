/*
 * Exercises the calls, made without any screen, that a host makes on SSOProvider once a user is
 * signed in: token, current account, visible accounts, sign-out and attributes. Every call goes
 * through answer, which clears the shared answers list, runs the call, drains the main looper and
 * requires exactly one result. Each callback object pushes either its success value or its
 * SSOError into that list. Because of that, a test compares successes and errors in the same way.
 */
package com.altadex.oauth2ui

import com.altadex.ssoauth2core.account.UserAccountItem
import com.altadex.ssoauth2core.common.SSOError
import com.altadex.ssoauth2core.tasks.AllVisibleAccountsCallBack
import com.altadex.ssoauth2core.tasks.CurrentAccountCallBack
import com.altadex.ssoauth2core.tasks.GetAttributesTaskCallBack
import com.altadex.ssoauth2core.tasks.SignOutCallback
import com.altadex.ssoauth2core.tasks.TokenCallBack
import com.altadex.ssoauth2core.tasks.UpdateAttributeTaskCallBack
import com.altadex.ssoauth2core.userAttributes.ACCESS_TYPE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test

class HostCallsTest : HostAppTest() {
    /**
     * Collects what the callbacks report; answer clears it before each call, so one call's result
     * never mixes with the previous one.
     */
    private val answers = mutableListOf<Any?>()
    private val sso get() = SSOProvider.provider

    @Before
    fun signUpAnn() {
        store("ann@example.com", "Ann")
    }

    /**
     * single() throws if the callback fired zero times or more than once, so every call must
     * answer exactly once by the time idle returns.
     */
    private fun answer(call: () -> Unit): Any? {
        answers.clear()
        call()
        idle()
        return answers.single()
    }

    private val token = object : TokenCallBack {
        override fun onSuccess(token: String) { answers.add(token) }
        override fun onError(error: SSOError, message: String?) { answers.add(error) }
    }
    private val current = object : CurrentAccountCallBack {
        // A null account is recorded as null, which is how the signed-out state shows up after
        // sign-out.
        override fun onSuccess(account: UserAccountItem?) { answers.add(account?.email) }
        override fun onError(error: SSOError, message: String?) { answers.add(error) }
    }
    private val visible = object : AllVisibleAccountsCallBack {
        override fun onSuccess(accounts: List<UserAccountItem>) { answers.add(accounts.map { it.email }) }
        override fun onError(error: SSOError, message: String?) { answers.add(error) }
    }
    private val signedOut = object : SignOutCallback {
        override fun onSuccess() { answers.add("signed out") }
        override fun onError(error: SSOError, message: String?) { answers.add(error) }
    }
    private val updated = object : UpdateAttributeTaskCallBack {
        override fun onSuccess() { answers.add("updated") }
        override fun onError(error: SSOError, message: String?) { answers.add(error) }
    }
    private val attributes = object : GetAttributesTaskCallBack {
        override fun onSuccess(attributes: Map<String, String>) { answers.add(attributes) }
        override fun onError(error: SSOError, message: String?) { answers.add(error) }
    }

    @Test
    fun tokensAndAccountsAnswerForTheSignedInUserUntilSignOut() {
        assertEquals("ann@example.com", answer { sso.getCurrentAccount(current) })
        assertEquals(listOf("ann@example.com"), answer { sso.getApplicationVisibleAccounts(visible) })
        // The first token equals the one the worker holds; a refresh must produce a different
        // token, which then becomes the current one.
        val first = answer { sso.getCurrentToken(token) }
        assertEquals(client.userAccountWorker.accessToken, first)
        val refreshed = answer { sso.refreshToken(token) }
        assertNotEquals(first, refreshed)
        assertEquals(refreshed, answer { sso.getCurrentToken(token) })
        // After sign-out the current account is null, and asking for a token fails with
        // INVALID_TOKEN.
        assertEquals("signed out", answer { sso.startSignOut(signedOut) })
        assertEquals(null, answer { sso.getCurrentAccount(current) })
        assertEquals(SSOError.INVALID_TOKEN, answer { sso.getCurrentToken(token) })
    }

    @Test
    fun attributesAreSavedReadAndDeleted() {
        // Saves one private and one public attribute; getMyAttributesTask with null returns both,
        // while getAttributesTask by email and key returns only the key asked for.
        assertEquals("updated", answer { sso.getSaveAttributeTask("color", "blue", ACCESS_TYPE.PRIVATE, updated) })
        assertEquals("updated", answer { sso.getSaveAttributeTask("city", "Yerevan", ACCESS_TYPE.PUBLIC, updated) })
        assertEquals(mapOf("color" to "blue", "city" to "Yerevan"), answer { sso.getMyAttributesTask(null, attributes) })
        assertEquals(mapOf("city" to "Yerevan"), answer { sso.getAttributesTask("ann@example.com", "city", attributes) })
        // Deleting the first key leaves only the second among the user's own attributes.
        assertEquals("updated", answer { sso.getDeleteAttributeTask("color", updated) })
        assertEquals(mapOf("city" to "Yerevan"), answer { sso.getMyAttributesTask(null, attributes) })
    }
}
