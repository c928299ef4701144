/*
 * Walks an existing user through forgot-password. The user opens it from sign-in, submits an email
 * or phone and confirms it in the dialog. Next comes the code that the client recorded as sent,
 * then a new password and its confirmation. The helpers keep those steps in that order, and the
 * tests vary the kind of login and the inputs that must be refused. phoneVerification is turned on
 * here, and HostAppTest passes it to the SSOClient it builds.
 */
package com.altadex.oauth2ui

import am.altadex.resourcecore.ResourceProvider
import com.altadex.oauth2ui.forgot.EmailConfirmFragment
import com.altadex.oauth2ui.forgot.ForgotPasswordFragment
import com.altadex.oauth2ui.forgot.RecoverPasswordFragment
import com.altadex.oauth2ui.forgot.SmsConfirmFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ForgotPasswordTest : ExistingUserTest() {
    override val phoneVerification = true

    /**
     * Starts from the sign-in screen that existingUserOpensSignIn leaves shown.
     */
    private fun openForgotPassword() {
        existingUserOpensSignIn()
        click(R.id.forgotPasswordTv)
        assertTrue(screen is ForgotPasswordFragment)
    }

    /** Types the email or phone, continues and confirms it in the dialog. */
    private fun confirmLogin(login: String) {
        type(R.id.contentEt, login)
        click(R.id.continueBtn)
        clickInDialog("SSODialog", R.id.actionBtn)
    }

    /**
     * The confirmation defaults to the new password, so the normal path needs one argument and a
     * different second argument triggers the mismatch error.
     */
    private fun setNewPassword(newPassword: String, confirmation: String = newPassword) {
        type(R.id.newPassEt, newPassword)
        type(R.id.confirmPassEt, confirmation)
        click(R.id.continueBtn)
    }

    /**
     * The final dialog's action button completes the sign-in; the activity then finishes with
     * onNewToken alone, and the existing email becomes current.
     */
    private fun assertSignedInWithNewPassword() {
        clickInDialog("SSODialog", R.id.actionBtn)
        assertTrue(activity.isFinishing)
        assertEquals(listOf("onNewToken"), extracted())
        assertEquals(email, client.userAccountWorker.currentEmail)
    }

    @Test
    fun forgotPasswordByEmailSetsNewPasswordAndSignsIn() {
        openForgotPassword()
        confirmLogin(email)
        // An email login leads to the email code screen and a phone login to the SMS code screen,
        // and both go on to the same recover screen.
        assertTrue(screen is EmailConfirmFragment)
        enterCode(email)
        assertTrue(screen is RecoverPasswordFragment)
        setNewPassword("newpass123")
        assertSignedInWithNewPassword()
    }

    @Test
    fun forgotPasswordByPhoneSetsNewPasswordAndSignsIn() {
        openForgotPassword()
        confirmLogin(phone)
        assertTrue(screen is SmsConfirmFragment)
        enterCode(phone)
        assertTrue(screen is RecoverPasswordFragment)
        setNewPassword("newpass123")
        assertSignedInWithNewPassword()
    }

    @Test
    fun malformedOrUnknownLoginShowsInlineError() {
        openForgotPassword()
        // A bare word is neither an email nor a phone, so the field error shows and no dialog
        // opens; a well-formed but unregistered email gets past the dialog and then fails with
        // user-not-found.
        type(R.id.contentEt, "bob")
        click(R.id.continueBtn)
        assertEquals(ResourceProvider.getValue("invalid_email_error"), error(R.id.contentTl))
        assertNull(dialog("SSODialog"))
        confirmLogin("nobody@example.com")
        assertEquals(ResourceProvider.getValue("error_user_not_found"), error(R.id.contentTl))
        assertTrue(screen is ForgotPasswordFragment)
    }

    @Test
    fun newPasswordMustBeValidAndMatch() {
        openForgotPassword()
        confirmLogin(email)
        enterCode(email)
        // A password that breaks the password rule is refused; a valid one with a different
        // confirmation then gives the mismatch error, and neither leaves the recover screen.
        setNewPassword("short")
        assertEquals(ResourceProvider.getValue("invalid_password_error"), error(R.id.newPassTl))
        setNewPassword("newpass123", "newpass124")
        assertEquals(ResourceProvider.getValue("error_passwords_mismatched"), error(R.id.confirmPassTl))
        assertTrue(screen is RecoverPasswordFragment)
    }
}
