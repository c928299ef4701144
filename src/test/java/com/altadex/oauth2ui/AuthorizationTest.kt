/*
 * Runs sign-up and sign-in flows end to end through the UI. AuthorizationTest runs without phone
 * verification: a new user signs up, confirms the email code and the host gets a new token, and
 * sign-up errors appear inline. PhoneVerifyingAuthorizationTest sets phoneVerification, so the
 * flow also demands an SMS code. It lets the number be changed in a dialog and asks an account
 * without a phone to set one. Codes are read from client.sentCodes, keyed by the email or number
 * they were sent to.
 */
package com.altadex.oauth2ui

import am.altadex.resourcecore.ResourceProvider
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.altadex.oauth2ui.setphone.SetPhoneFragment
import com.altadex.oauth2ui.signin.SignInFragment
import com.altadex.oauth2ui.signup.SignUpFragment
import com.altadex.oauth2ui.verify.CongratulationsFragment
import com.altadex.oauth2ui.verify.EmailVerificationFragment
import com.altadex.oauth2ui.verify.SmsVerificationFragment
import com.altadex.ssoauth2core.common.SSOError
import com.altadex.ssoauth2core.common.SSORegistrationCallBack
import com.altadex.ssoauth2core.registration.RegistrationInteractor
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** A code other than the one the stand-in sent. */
private fun wrongCode(sent: String) = if (sent == "000000") "111111" else "000000"

class AuthorizationTest : HostAppTest() {

    @Test
    fun newUserSignsUpConfirmsEmailAndGetsToken() {
        authorize()
        assertTrue(screen is SignUpFragment)
        signUp("ann@example.com", "secret123", "Ann")
        assertTrue(screen is CongratulationsFragment)
        click(R.id.okBtn)
        assertTrue(activity.isFinishing)
        // The host receives onNewToken and then onNeedToUpdateUserInfo, in that order.
        assertEquals(listOf("onNewToken", "onNeedToUpdateUserInfo"), extracted())
        assertEquals("ann@example.com", client.userAccountWorker.currentEmail)
    }

    @Test
    fun signUpShowsInvalidEmailWrongCodeAndTakenEmailOrPhoneInline() {
        authorize()
        // Focus moves off the email field so the address is validated, and the bad address
        // disables sign-up.
        find<View>(R.id.emailEt).requestFocus()
        type(R.id.emailEt, "ann@example")
        find<View>(R.id.passwordEt).requestFocus()
        assertEquals(ResourceProvider.getValue("invalid_email_error"), find<TextInputLayout>(R.id.emailTl).error?.toString())
        assertFalse(find<View>(R.id.signUpBtn).isEnabled)
        type(R.id.emailEt, "ann@example.com")
        type(R.id.phoneEt, "+37491000001")
        type(R.id.passwordEt, "secret123")
        type(R.id.nameEt, "Ann")
        click(R.id.signUpBtn)
        // wrongCode never equals the sent code: a sent 000000 gives 111111, and anything else
        // gives 000000.
        type(R.id.inputEt, wrongCode(client.sentCodes.getValue("ann@example.com")))
        assertEquals(ResourceProvider.getValue("invalid_code_error"), find<TextView>(R.id.codeDescTv).text.toString())
        assertTrue(screen is EmailVerificationFragment)
        // This goes back to sign-up. The earlier tap already registered this email, so a second
        // tap reports it as taken.
        back()
        click(R.id.signUpBtn)
        assertEquals(ResourceProvider.getValue("email_already_registered_error"), find<TextInputLayout>(R.id.emailTl).error?.toString())
        // A fresh email with the same phone now fails on the phone instead.
        type(R.id.emailEt, "ann2@example.com")
        click(R.id.signUpBtn)
        assertEquals(ResourceProvider.getValue("phone_number_already_registered_error"), find<TextInputLayout>(R.id.phoneTl).error?.toString())
        assertTrue(screen is SignUpFragment)
    }
}

class PhoneVerifyingAuthorizationTest : HostAppTest() {
    /**
     * Turns on phone verification for every test in this class.
     */
    override val phoneVerification = true

    private fun dialogView(): View = dialog("ChangeMobileNumberDialog")!!.requireView()

    private fun submitInDialog(number: String) {
        // The number is set directly on the dialog's field before submitting.
        dialogView().findViewById<EditText>(R.id.mobileNumberEt).setText(number)
        clickInDialog("ChangeMobileNumberDialog", R.id.submitBtn)
    }

    @Test
    fun signUpGivenPhoneGoesToSmsCodeChangesNumberAndGetsToken() {
        authorize()
        signUp("dan@example.com", "secret123", "Dan", "+37491000001")
        assertTrue(screen is SmsVerificationFragment)
        // This link opens the ChangeMobileNumberDialog.
        click(R.id.clickableTv)
        submitInDialog("+37491000002")
        // The code is then entered for the new number, the one it was sent to after the change.
        enterCode("+37491000002")
        assertTrue(screen is CongratulationsFragment)
        click(R.id.okBtn)
        assertTrue(activity.isFinishing)
        assertEquals(listOf("onNewToken", "onNeedToUpdateUserInfo"), extracted())
        assertEquals("dan@example.com", client.userAccountWorker.currentEmail)
    }

    @Test
    fun accountWithoutPhoneSetsOneAndConfirmsSmsCode() {
        // The service knows this user from an app that asked no phone; sign-up here requires one.
        client.getInteractor<RegistrationInteractor>().startRegistrationAction("eve@example.com", null, "secret123", "Eve",
            object : SSORegistrationCallBack {
                override fun onRegistrationSuccess(email: String, phone: String?, name: String?) {}
                override fun onError(error: SSOError, message: String?, reqCode: Int) {}
                override fun startProgress() {}
                override fun endProgress() {}
            })
        idle()
        client.profileManager.profileCache.clear()
        authorize()
        click(R.id.signInTv)
        assertTrue(screen is SignInFragment)
        type(R.id.emailEt, "eve@example.com")
        type(R.id.passwordEt, "secret123")
        click(R.id.signInBtn)
        // Sign-in asks for the email code first and then shows the set-phone screen, because the
        // account has no phone.
        enterCode("eve@example.com")
        assertTrue(screen is SetPhoneFragment)
        type(R.id.mobileNumberEt, "+37491000003")
        click(R.id.submitBtn)
        assertTrue(screen is SmsVerificationFragment)
        enterCode("+37491000003")
        assertTrue(screen is CongratulationsFragment)
        click(R.id.okBtn)
        assertEquals(listOf("onNewToken", "onNeedToUpdateUserInfo"), extracted())
    }

    @Test
    fun smsStepRejectsWrongCodeAndSameNumber() {
        authorize()
        signUp("dan@example.com", "secret123", "Dan", "+37491000001")
        // A wrong SMS code shows the invalid-code text and keeps the screen.
        type(R.id.inputEt, wrongCode(client.sentCodes.getValue("+37491000001")))
        assertEquals(ResourceProvider.getValue("invalid_code_error"), find<TextView>(R.id.codeDescTv).text.toString())
        click(R.id.clickableTv)
        // Resubmitting the current number is rejected inside the dialog.
        submitInDialog("+37491000001")
        assertEquals(ResourceProvider.getValue("error_same_phone_number"),
            dialogView().findViewById<TextInputLayout>(R.id.mobileNumberTl).error?.toString())
        assertTrue(screen is SmsVerificationFragment)
    }
}
