/*
 * Tests the manage-accounts screen with two stored accounts: hiding, showing and removing them,
 * and the result reported on leaving. In these tests every change to visibility or to the account
 * list reports onNeedToUpdateUserInfo, and leaving without a change reports onCanceled. Hiding and
 * removing ask first in the SSODialog, and showing does not.
 */
package com.altadex.oauth2ui

import android.widget.Switch
import com.altadex.oauth2ui.signup.SignUpFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class ManageAccountsTest : StoredAccountsTest() {

    @Before
    fun storeTwo() {
        // The account stored second is listed first and is the current one, which the removal test
        // relies on.
        store("ann@example.com", "Ann")
        store("bob@example.com", "Bob")
    }

    @Test
    fun hidingAnAccountAsksFirstAndShowingItDoesNot() {
        manage()
        assertEquals(listOf("bob@example.com", "ann@example.com"), texts(R.id.emailTv))
        // The account stays visible until the dialog is answered; only the action button hides it.
        clickIn(1, R.id.isEnableSwitch)
        assertTrue(visible("ann@example.com"))
        answerDialog(R.id.actionBtn)
        assertFalse(visible("ann@example.com"))
        back()
        assertEquals(listOf("onNeedToUpdateUserInfo"), extracted())
        manage()
        // The account is hidden now, so the switch shows it again at once, with no dialog.
        clickIn(1, R.id.isEnableSwitch)
        assertNull(dialog("SSODialog"))
        assertTrue(visible("ann@example.com"))
        back()
        assertEquals(listOf("onNeedToUpdateUserInfo"), extracted())
    }

    @Test
    fun removingAnAccountAfterConfirmReportsAccountsChanged() {
        manage()
        clickIn(1, R.id.removeAccountTv)
        // There are still two accounts before the confirm; the removal happens only on the
        // dialog's action button.
        assertEquals(2, client.userAccountWorker.allAccounts.size)
        answerDialog(R.id.actionBtn)
        assertEquals(listOf("bob@example.com"), texts(R.id.emailTv))
        assertEquals(listOf("bob@example.com"), client.userAccountWorker.allAccounts.map { it.email })
        back()
        assertTrue(activity.isFinishing)
        assertEquals(listOf("onNeedToUpdateUserInfo"), extracted())
    }

    @Test
    fun cancellingTheHideDialogKeepsTheAccountShown() {
        manage()
        clickIn(1, R.id.isEnableSwitch)
        // The secondary button cancels: the account stays visible, the switch is checked again,
        // and since nothing changed the result is onCanceled.
        answerDialog(R.id.secondaryActionBtn)
        assertTrue(visible("ann@example.com"))
        assertTrue(rows()[1].findViewById<Switch>(R.id.isEnableSwitch).isChecked)
        back()
        assertEquals(listOf("onCanceled"), extracted())
    }

    @Test
    fun removingTheCurrentAndThenTheLastAccountLeadsToSignUp() {
        manage()
        // Removing the current account leaves no current email; removing the last remaining one
        // ends on the sign-up screen.
        clickIn(0, R.id.removeAccountTv)
        answerDialog(R.id.actionBtn)
        assertNull(client.userAccountWorker.currentEmail)
        assertEquals(listOf("ann@example.com"), texts(R.id.emailTv))
        clickIn(0, R.id.removeAccountTv)
        answerDialog(R.id.actionBtn)
        assertTrue(screen is SignUpFragment)
    }
}
