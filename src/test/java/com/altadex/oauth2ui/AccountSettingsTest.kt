/*
 * Drives the account settings screen for a stored user. It covers renaming through the save
 * drawable, changing the password, and changing the phone behind a password check and an SMS code.
 * Results are checked both in the UI and against the client's stored profile and accounts.
 * serviceAccepts asks the check-password interactor directly whether a password currently works.
 */
package com.altadex.oauth2ui

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.altadex.oauth2ui.account.AccountSettingsFragment
import com.altadex.oauth2ui.account.CheckPasswordFragment
import com.altadex.oauth2ui.changePassword.ChangePasswordFragment
import com.altadex.oauth2ui.changePhone.ChangePhoneFragment
import com.altadex.oauth2ui.changePhone.ChangePhoneVerificationFragment
import com.altadex.oauth2ui.custom.EditTextWithTextDrawable
import com.altadex.ssoauth2core.checkPassword.CheckPasswordInteractor
import com.altadex.ssoauth2core.common.SSOCheckPasswordCallBack
import com.altadex.ssoauth2core.common.SSOError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountSettingsTest : HostAppTest() {
    private val email = "ann@example.com"
    private val password = "secret123"
    private val phone = "+37491000001"

    /** Signs Ann up (email and phone confirmed) and opens her account settings. */
    private fun openSettings() {
        store(email, "Ann", phone)
        open { startAccountSettings(host, 2, locale, preparation) }
        assertTrue(screen is AccountSettingsFragment)
    }

    /** Types a new name and taps the save word drawn at the field's end. */
    private fun saveName(name: String) {
        // The touch lands one pixel inside the right edge at y 1, as a down followed by an up with
        // matching times.
        val nameEt = find<EditTextWithTextDrawable>(R.id.nameEt)
        nameEt.requestFocus()
        type(R.id.nameEt, name)
        val x = nameEt.width - 1f
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val now = SystemClock.uptimeMillis()
            nameEt.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 1f, 0))
        }
        // idle lets the save work queued by the touch finish before anything is asserted.
        idle()
    }

    private fun checkPassword(password: String) {
        click(R.id.phoneEt)
        assertTrue(screen is CheckPasswordFragment)
        type(R.id.checkPasswordEt, password)
        click(R.id.nextBtn)
    }

    private fun changePassword(old: String, new: String, retype: String) {
        click(R.id.passwordEt)
        assertTrue(screen is ChangePasswordFragment)
        type(R.id.passwordEt, old)
        type(R.id.newPasswordEt, new)
        type(R.id.reTypePasswordEt, retype)
        click(R.id.saveBtn)
    }

    private fun serviceAccepts(password: String): Boolean {
        var accepted = false
        // The callback only sets the flag on success, so errors leave it false. idle lets the
        // request finish before the flag is read.
        client.getInteractor<CheckPasswordInteractor>().executeCheckPassword(password, 0, object : SSOCheckPasswordCallBack {
            override fun onCheckSuccess() { accepted = true }
            override fun onError(error: SSOError, message: String?, reqCode: Int) {}
            override fun startProgress() {}
            override fun endProgress() {}
        })
        idle()
        return accepted
    }

    @Test
    fun changesTheNameFromTheSaveIcon() {
        openSettings()
        assertEquals("Ann", find<TextView>(R.id.nameEt).text.toString())
        saveName("Bob")
        // Index 2 of compoundDrawablesRelative is the end drawable, and it is gone once the name
        // has been saved.
        assertNull(find<EditTextWithTextDrawable>(R.id.nameEt).compoundDrawablesRelative[2])
        assertEquals("Bob", client.mLastCurrentUserProfile!!.name)
        assertEquals("Bob", client.userAccountWorker.allAccounts.single().name)
    }

    @Test
    fun blankNameShowsInlineErrorAndKeepsTheName() {
        openSettings()
        // A single space counts as blank, so an inline error shows and the stored name stays
        // unchanged.
        saveName(" ")
        assertEquals("The name could not be changed.", error(R.id.nameIL))
        assertEquals("Ann", client.userAccountWorker.allAccounts.single().name)
    }

    @Test
    fun changesThePasswordAndConfirmsIt() {
        openSettings()
        changePassword(password, "newpass456", "newpass456")
        // A successful change is announced in an SSODialog and answered with its action button.
        val success = dialog("SSODialog")!!
        assertEquals("Your password has been changed.",
            success.requireView().findViewById<TextView>(R.id.descriptionTv).text.toString())
        answerDialog(R.id.actionBtn)
        assertTrue(screen is AccountSettingsFragment)
        // The new password works and the old one no longer does.
        assertTrue(serviceAccepts("newpass456"))
        assertFalse(serviceAccepts(password))
    }

    @Test
    fun changesThePhoneAfterPasswordCheckAndSmsCode() {
        openSettings()
        // Tapping the phone field leads to the password check before the phone can be changed.
        checkPassword(password)
        assertTrue(screen is ChangePhoneFragment)
        click(R.id.changeModeBtn)
        type(R.id.mobileNumberEt, "+37491000002")
        assertTrue(find<TextView>(R.id.submitBtn).isEnabled)
        click(R.id.submitBtn)
        assertTrue(screen is ChangePhoneVerificationFragment)
        enterCode("+37491000002")
        // After the SMS code, the app returns to settings and the profile holds the new phone,
        // marked verified.
        assertTrue(screen is AccountSettingsFragment)
        val profile = client.mLastCurrentUserProfile!!
        assertEquals("+37491000002", profile.phone)
        assertTrue(profile.isPhoneVerified)
    }

    @Test
    fun wrongPasswordsShowInlineErrorsAndStay() {
        openSettings()
        checkPassword("wrongpass1")
        assertTrue(screen is CheckPasswordFragment)
        assertEquals("Wrong password.", error(R.id.passwordTl))
        back()
        changePassword("wrongpass1", "newpass456", "newpass456")
        assertEquals("Wrong password.", error(R.id.passwordTl))
        // Retyping the correct old password clears its inline error without a new submit.
        type(R.id.passwordEt, password)
        assertNull(error(R.id.passwordTl))
        // The retyped password differs from the new password typed earlier, so saving fails with a
        // mismatch and no success dialog appears.
        type(R.id.reTypePasswordEt, "newpass789")
        click(R.id.saveBtn)
        assertEquals("Passwords do not match.", error(R.id.reTypePasswordTl))
        assertNull(dialog("SSODialog"))
        // The original password still works.
        assertTrue(serviceAccepts(password))
    }

    @Test
    fun invalidNewPhoneKeepsSubmitOff() {
        openSettings()
        checkPassword(password)
        click(R.id.changeModeBtn)
        // A number that is too short keeps submit off, while the local form with a leading zero
        // turns it on.
        type(R.id.mobileNumberEt, "+3749100")
        assertFalse(find<TextView>(R.id.submitBtn).isEnabled)
        type(R.id.mobileNumberEt, "091000003")
        assertTrue(find<TextView>(R.id.submitBtn).isEnabled)
    }
}
