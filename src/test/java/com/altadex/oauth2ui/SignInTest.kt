package com.altadex.oauth2ui

import am.altadex.resourcecore.ResourceProvider
import com.altadex.oauth2ui.signin.SignInFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** A user who signed up with a phone through the library's screens, on this device, before each test. */
abstract class ExistingUserTest : HostAppTest() {
    protected val email = "bob@example.com"
    protected val phone = "+37491234567"
    protected val password = "secret123"

    /** Signs the user up to the end, then starts a new authorization and goes from the picker's add row to sign in. */
    protected fun existingUserOpensSignIn() {
        store(email, "Bob", phone)
        authorize()
        // The add row is the second from the end, so this index follows however many account rows
        // the picker lists.
        clickRow(rows().size - 2)
        click(R.id.signInTv)
    }

}

class SignInTest : ExistingUserTest() {

    @Test
    fun existingUserSignsInWithPhoneAndPassword() {
        existingUserOpensSignIn()
        assertTrue(screen is SignInFragment)
        // The email field also takes a phone as the login; the account is found by the phone it
        // signed up with.
        type(R.id.emailEt, phone)
        type(R.id.passwordEt, password)
        click(R.id.signInBtn)
        assertTrue(activity.isFinishing)
        assertEquals(listOf("onNewToken"), extracted())
        // The current account is kept under its email even when the sign-in used the phone.
        assertEquals(email, client.userAccountWorker.currentEmail)
    }

    @Test
    fun wrongPasswordShowsInlineErrorThenEmailSignsIn() {
        existingUserOpensSignIn()
        type(R.id.emailEt, email)
        type(R.id.passwordEt, "wrong1234")
        click(R.id.signInBtn)
        // A wrong password leaves the screen open and shows the invalid-credentials text under the
        // password field.
        assertEquals(ResourceProvider.getValue("invalid_credentials"), error(R.id.passwordTl))
        assertTrue(screen is SignInFragment)
        assertFalse(activity.isFinishing)
        // Only the password is typed again; the email typed before stays in its field.
        type(R.id.passwordEt, password)
        click(R.id.signInBtn)
        assertTrue(activity.isFinishing)
        assertEquals(listOf("onNewToken"), extracted())
    }
}
