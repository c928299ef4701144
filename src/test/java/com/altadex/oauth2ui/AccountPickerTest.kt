/*
 * Tests the account picker over users stored in advance. Picking a row signs in as that user. The
 * add row leads to sign-up, which appends a new account. Hiding the current user through manage
 * accounts changes the picker's order.
 */
package com.altadex.oauth2ui

import android.widget.TextView
import com.altadex.oauth2ui.accountPicker.AccountPickerFragment
import com.altadex.oauth2ui.manageAccounts.ManageAccountsFragment
import com.altadex.oauth2ui.signup.SignUpFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Hosts whose users were stored by the library's own sign-up. */
abstract class StoredAccountsTest : HostAppTest() {

    /**
     * Collects the text of the given view id from every picker row, in row order.
     */
    protected fun texts(id: Int) = rows().map { it.findViewById<TextView>(id).text.toString() }

    protected fun visible(email: String) = client.userAccountWorker.allAccounts.single { it.email == email }.isVisible
}

class AccountPickerTest : StoredAccountsTest() {

    @Test
    fun pickingAStoredAccountSignsInWithIt() {
        store("ann@example.com", "Ann")
        store("bob@example.com", "Bob")
        authorize()
        // The later-stored user is listed first, so row 1 is the earlier one.
        assertEquals(listOf("Bob", "Ann"), texts(R.id.titleTv).take(2))
        clickRow(1)
        assertTrue(activity.isFinishing)
        assertEquals(listOf("onNewToken", "onNeedToUpdateUserInfo"), extracted())
        assertEquals("ann@example.com", client.userAccountWorker.currentEmail)
    }

    @Test
    fun addAccountRowLeadsToSignUp() {
        store("ann@example.com", "Ann")
        open { startAddNewAccount(host, 1, locale, preparation) }
        // With one stored account, row 1 is the row after it, which opens sign-up.
        clickRow(1)
        assertTrue(screen is SignUpFragment)
        signUp("bob@example.com", "secret123", "Bob")
        click(R.id.okBtn)
        assertEquals(listOf("onNewToken", "onNeedToUpdateUserInfo"), extracted())
        assertEquals(listOf("ann@example.com", "bob@example.com"), client.userAccountWorker.allAccounts.map { it.email })
    }

    @Test
    fun hiddenCurrentAccountLosesThePickersTopAfterManageAccounts() {
        store("ann@example.com", "Ann")
        store("bob@example.com", "Bob")
        authorize()
        // The last row opens account management.
        clickRow(rows().size - 1)
        assertTrue(screen is ManageAccountsFragment)
        clickIn(0, R.id.isEnableSwitch)
        answerDialog(R.id.actionBtn)
        back()
        assertTrue(screen is AccountPickerFragment)
        // After row 0's account is hidden and the dialog confirmed, the order flips back to
        // storage order.
        assertEquals(listOf("Ann", "Bob"), texts(R.id.titleTv).take(2))
    }
}
