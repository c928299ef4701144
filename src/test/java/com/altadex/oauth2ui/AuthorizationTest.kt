package com.altadex.oauth2ui

import com.altadex.oauth2ui.signup.SignUpFragment
import com.altadex.oauth2ui.verify.CongratulationsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AuthorizationTest : HostAppTest() {

    @Test
    fun newUserSignsUpConfirmsEmailAndGetsToken() {
        authorize()
        assertTrue(screen is SignUpFragment)
        signUp("ann@example.com", "secret123", "Ann")
        assertTrue(screen is CongratulationsFragment)
        click(R.id.okBtn)
        assertTrue(activity.isFinishing)
        assertEquals(listOf("onNewToken", "onNeedToUpdateUserInfo"), extracted())
        assertEquals("ann@example.com", client.userAccountWorker.currentEmail)
    }
}
