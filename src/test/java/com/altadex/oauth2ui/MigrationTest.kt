/*
 * Tests startMigration. An invalid email is refused before any screen opens. A valid one opens the
 * migrate screen filled with that email, and from there the dialog leads to the email code and the
 * password reset. Inline errors on that screen cover an unknown user and a malformed email.
 */
package com.altadex.oauth2ui

import am.altadex.resourcecore.ResourceProvider
import android.widget.EditText
import com.altadex.oauth2ui.custom.HintTextInputLayout
import com.altadex.oauth2ui.forgot.EmailConfirmFragment
import com.altadex.oauth2ui.forgot.RecoverPasswordFragment
import com.altadex.oauth2ui.migrate.MigrateSSOFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MigrationTest : StoredAccountsTest() {

    /**
     * Returns null when no activity was started, which is how the test detects the refused email.
     */
    private fun migrate(email: String) = open { startMigration(host, email, 1, locale, preparation) }

    private fun answerDialog() = answerDialog(R.id.actionBtn)

    @Test
    fun invalidEmailEndsInOnError() {
        // The email is refused while preparing: only onStartPrepare and onError NOT_VALID_EMAIL
        // fire, and no activity opens.
        assertNull(migrate("ann.example.com"))
        assertEquals(listOf("onStartPrepare", "onError NOT_VALID_EMAIL"), events)
    }

    @Test
    fun validEmailOpensMigrateScreenAndReachesTheCode() {
        store("ann@example.com", "Ann")
        migrate("ann@example.com")
        assertTrue(screen is MigrateSSOFragment)
        assertEquals("ann@example.com", find<EditText>(R.id.contentEt).text.toString())
        click(R.id.continueBtn)
        answerDialog()
        assertTrue(screen is EmailConfirmFragment)
        enterCode("ann@example.com")
        assertTrue(screen is RecoverPasswordFragment)
    }

    @Test
    fun unknownUserAndInvalidEmailShowInlineErrorsOnTheMigrateScreen() {
        // No account is stored in this test, so after the dialog the service answers with
        // user-not-found.
        migrate("zed@example.com")
        click(R.id.continueBtn)
        answerDialog()
        assertEquals(ResourceProvider.getValue("error_user_not_found"), find<HintTextInputLayout>(R.id.contentTl).error)
        // A malformed email is caught on the screen itself, before any dialog is shown.
        type(R.id.contentEt, "zed@")
        click(R.id.continueBtn)
        assertNull(dialog("SSODialog"))
        assertEquals(ResourceProvider.getValue("invalid_email_error"), find<HintTextInputLayout>(R.id.contentTl).error)
    }
}
