/*
 * Tests how the authorization activity answers back presses and repeat picks: whether it finishes,
 * what result it sets and which screen replaces which. Each test starts from the host that
 * HostAppTest sets up and opens the activity with authorize, manage or open. It then steps through
 * screens with click and back and reads the result through extracted. One test initializes
 * SSOProvider again with a client built with different flags before it opens anything.
 */
package com.altadex.oauth2ui

import android.app.Activity
import com.altadex.oauth2ui.accountPicker.AccountPickerFragment
import com.altadex.oauth2ui.manageAccounts.ManageAccountsFragment
import com.altadex.oauth2ui.migrate.MigrateSSOFragment
import com.altadex.oauth2ui.signin.SignInFragment
import com.altadex.oauth2ui.signup.SignUpFragment
import com.altadex.ssoauth2core.SSOClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class FlowRulesTest : HostAppTest() {

    @Test
    fun backFromThePickerCancelsWhenNothingChangedAndReportsSignedOutWithoutToken() {
        // store leaves one signed-in account, so authorize opens on the account picker.
        store("ann@example.com", "Ann")
        authorize()
        back()
        // With the account unchanged, back gives RESULT_CANCELED, which extracted reports as
        // onCanceled alone.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals(listOf("onCanceled"), extracted())
        // Signs out with no callback; idle lets the sign-out finish on the main looper before the
        // picker opens again.
        SSOProvider.provider.startSignOut(null)
        idle()
        authorize()
        back()
        // This time the activity finishes and reports onSignedOutState, with no onNewToken because
        // no account is signed in.
        assertTrue(activity.isFinishing)
        assertEquals(listOf("onSignedOutState"), extracted())
    }

    @Test
    fun pickingTheCurrentAccountAgainReturnsOnlyItsNewToken() {
        store("ann@example.com", "Ann")
        // Saves the token before the pick so the test can show that picking the same account
        // issues a new one.
        val before = client.userAccountWorker.accessToken
        authorize()
        clickRow(0)
        assertTrue(activity.isFinishing)
        assertEquals(listOf("onNewToken"), extracted())
        assertNotEquals(before, client.userAccountWorker.accessToken)
    }

    @Test
    fun backPopsTheSwappedSignInAndSignUpScreensBeforeLeaving() {
        authorize()
        // After three swaps between sign-in and sign-up, the first back returns to sign-up and the
        // second already finishes the activity.
        click(R.id.signInTv)
        click(R.id.signUpTv)
        click(R.id.signInTv)
        assertTrue(screen is SignInFragment)
        back()
        assertTrue(screen is SignUpFragment)
        assertFalse(activity.isFinishing)
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backMovesTheTaskHomeWhenTheClientPreventsClosingWithoutAnAccount() {
        // Clears the private static instance by reflection so initialize can run again with a new
        // client, as HostAppTest's setup does.
        SSOProvider::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Passes true as the fifth argument where HostAppTest passes false; with it, back without
        // an account moves the task home and keeps the activity on sign-up.
        client = SSOClient(RuntimeEnvironment.getApplication(), "example", "Example", "http://localhost", true, false)
        SSOProvider.initialize(client)
        authorize()
        back()
        assertTrue(shadowOf(activity).isTaskMovedToBack)
        assertFalse(activity.isFinishing)
        assertTrue(screen is SignUpFragment)
    }

    @Test
    fun backGoesToThePickerFromMigrationAndFromAccountsManagedWhileSignedOut() {
        // Migration opens straight on its own screen, and back from it goes to the picker.
        open { startMigration(host, "ann@example.com", 1, locale, preparation) }
        assertTrue(screen is MigrateSSOFragment)
        back()
        assertTrue(screen is AccountPickerFragment)
        store("ann@example.com", "Ann")
        // Signs out so the managed-accounts screen is reached while signed out; back then goes to
        // the picker and the activity stays open.
        SSOProvider.provider.startSignOut(null)
        idle()
        manage()
        assertTrue(screen is ManageAccountsFragment)
        back()
        assertTrue(screen is AccountPickerFragment)
        assertFalse(activity.isFinishing)
    }
}
