/*
 * Tests switching the current account between two accounts that are stored before each test, with
 * phone verification on. An account that is verified switches at once. An account whose phone was
 * changed and left unconfirmed goes through SMS verification first, and backing out of that screen
 * closes the flow with onCanceled. A hidden account, or a service that is off, ends in onError
 * UNKNOWN. Each test checks the order of the callbacks recorded in events, and where a switch
 * succeeds, the current email.
 */
package com.altadex.oauth2ui

import com.altadex.oauth2ui.verify.SmsVerificationFragment
import com.altadex.ssoauth2core.account.UserAccountItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class SwitchAccountTest : StoredAccountsTest() {
    override val phoneVerification = true

    @Before
    fun storeTwo() {
        store("ann@example.com", "Ann", "+37491000001")
        store("bob@example.com", "Bob", "+37491000002")
        // Clears what the two sign-ups recorded, so each test asserts only its own callbacks.
        events.clear()
    }

    /**
     * Gives back what open returns; a switch that finishes or fails is expected to return null.
     */
    private fun switchTo(email: String) = open { switchAccount(host, 1, locale, UserAccountItem(email), preparation) }

    @Test
    fun verifiedAccountSwitches() {
        assertNull(switchTo("ann@example.com"))
        assertEquals(listOf("onStartPrepare", "onCompletePrepare", "onSwitchComplete"), events)
        assertEquals("ann@example.com", client.userAccountWorker.currentEmail)
    }

    /** Bob changes his phone in account settings and leaves its code unconfirmed. */
    private fun unverifyBobsPhone() {
        open { startAccountSettings(host, 1, locale, preparation) }
        click(R.id.phoneEt)
        // Changing the phone first asks for the password again.
        type(R.id.checkPasswordEt, "secret123")
        click(R.id.nextBtn)
        click(R.id.changeModeBtn)
        type(R.id.mobileNumberEt, "+37491000003")
        // The new number differs from both stored phones in its last digits, so the change goes
        // through and leaves Bob's phone unverified.
        click(R.id.submitBtn)
        events.clear()
    }

    @Test
    fun unverifiedAccountOpensVerification() {
        unverifyBobsPhone()
        // Moves to Ann first, so the switch to Bob starts from another account.
        switchTo("ann@example.com")
        events.clear()
        switchTo("bob@example.com")
        assertEquals(listOf("onStartPrepare", "onCompletePrepare", "onVerificationStart"), events)
        assertTrue(screen is SmsVerificationFragment)
        // Confirming the code sent to the new number completes the switch.
        enterCode("+37491000003")
        assertEquals("bob@example.com", client.userAccountWorker.currentEmail)
    }

    @Test
    fun backFromTheSwitchVerificationClosesTheFlow() {
        unverifyBobsPhone()
        switchTo("bob@example.com")
        back()
        assertTrue(activity.isFinishing)
        assertEquals(listOf("onCanceled"), extracted())
    }

    @Test
    fun switchEndsInOnErrorForAHiddenAccountOrWhileTheServiceIsOff() {
        manage()
        clickIn(1, R.id.isEnableSwitch)
        answerDialog(R.id.actionBtn)
        events.clear()
        assertNull(switchTo("ann@example.com"))
        // A hidden account fails without onStartPrepare.
        assertEquals(listOf("onCompletePrepare", "onError UNKNOWN"), events)
        events.clear()
        // With the service off, a visible account still goes through preparation before it fails.
        client.serviceOn = false
        assertNull(switchTo("bob@example.com"))
        assertEquals(listOf("onStartPrepare", "onCompletePrepare", "onError UNKNOWN"), events)
    }
}
