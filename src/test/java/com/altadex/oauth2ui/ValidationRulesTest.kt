/*
 * Checks the validation behind sign-up: the validity stream that TextValidatorBox emits over an
 * EditText, PhoneInputValidator with a required or an optional phone, and the sign-up button,
 * which is enabled only while every field passes.
 */
package com.altadex.oauth2ui

import android.view.View
import android.widget.EditText
import com.altadex.oauth2ui.common.TextValidatorBox
import com.altadex.oauth2ui.misc.PhoneInputValidator
import com.countryslib.PhoneInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ValidationRulesTest : HostAppTest() {

    @Test
    fun textValidatorBoxEmitsAtOnceAndOnEveryChangeUntilDisposed() {
        val plain = EditText(host)
        val emitted = mutableListOf<Boolean>()
        // Subscribing emits the state of the current empty text, then one value per change: false
        // (empty), true ("a"), false (empty again). The "b" set after dispose adds nothing.
        val subscription = TextValidatorBox(plain).observable.subscribe { emitted += it }
        plain.setText("a")
        plain.setText("")
        subscription.dispose()
        plain.setText("b")
        assertEquals(listOf(false, true, false), emitted)
        val password = EditText(host).apply { setText("short") }
        val checked = mutableListOf<Boolean>()
        // With the password validator, "short" gives false at subscribe time and "secret123" gives
        // true, so the box uses the validator it was given.
        TextValidatorBox(password, client.fieldValidator.passwordValidator).observable.subscribe { checked += it }
        password.setText("secret123")
        assertEquals(listOf(false, true), checked)
    }

    @Test
    fun phoneInputValidatorAcceptsNoInputOnlyWhenThePhoneIsOptional() {
        authorize()
        val layout = find<PhoneInputLayout>(R.id.phoneTl)
        val required = PhoneInputValidator(layout)
        val optional = PhoneInputValidator(layout, isPhoneRequired = false)
        // Each pair is (required, optional): an empty phone passes only when it is optional,
        // "+3749123" fails both, and "+37491234567" passes both.
        for ((text, valid) in listOf("" to (false to true), "+3749123" to (false to false), "+37491234567" to (true to true))) {
            layout.editText!!.setText(text)
            // The text is the assertion message, so a failure names its case.
            assertEquals(text, valid, required.isValid(text) to optional.isValid(text))
        }
    }

    @Test
    fun signUpButtonWaitsForEveryFieldAndAnOptionalPhoneThatIsEmptyOrValid() {
        authorize()
        type(R.id.emailEt, "ann@example.com")
        assertFalse(find<View>(R.id.signUpBtn).isEnabled)
        type(R.id.passwordEt, "secret123")
        assertTrue(find<View>(R.id.signUpBtn).isEnabled)
        // An incomplete phone turns the button off again, even though the phone is optional.
        type(R.id.phoneEt, "+3749123")
        assertFalse(find<View>(R.id.signUpBtn).isEnabled)
        type(R.id.phoneEt, "+37491234567")
        assertTrue(find<View>(R.id.signUpBtn).isEnabled)
    }
}
