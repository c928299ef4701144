/*
 * Tests the network-error dialog (OopsFragment) shown when a request fails, and its reload button.
 * client.serviceOn turns the service off and on. deviceOnline sets the active network on the
 * shadow ConnectivityManager and broadcasts the connectivity change. Each test turns the service
 * off before a request and checks that the screen stays while the dialog shows. It then restores
 * the service and reloads or reconnects, so the same request repeats and the flow moves on.
 */
package com.altadex.oauth2ui

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.TextView
import com.altadex.oauth2ui.account.AccountSettingsFragment
import com.altadex.oauth2ui.changePassword.ChangePasswordFragment
import com.altadex.oauth2ui.common.SSODialog
import com.altadex.oauth2ui.error.OopsFragment
import com.altadex.oauth2ui.signup.SignUpFragment
import com.altadex.oauth2ui.verify.EmailVerificationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

class ServiceErrorTest : HostAppTest() {

    /**
     * Null when no dialog is shown under that tag, which is how the tests see that reload or
     * reconnection closed it.
     */
    private val oops get() = dialog("OopsFragment") as OopsFragment?

    private fun oopsText(id: Int) = oops!!.requireView().findViewById<TextView>(id).text.toString()

    private fun reload() {
        clickInDialog("OopsFragment", R.id.reloadBtn)
    }

    /**
     * A null active network means offline; the broadcast and idle let connectivity listeners react
     * before the test goes on.
     */
    private fun deviceOnline(online: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(manager).setActiveNetworkInfo(if (!online) null else ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
    }

    @Test
    fun serviceOffShowsNetworkErrorDialogAndReloadRepeatsTheRequest() {
        authorize()
        client.serviceOn = false
        submitSignUp()
        // The failed sign-up leaves the sign-up screen shown under the dialog.
        assertTrue(screen is SignUpFragment)
        assertTrue(oops!!.dialog!!.isShowing)
        assertEquals("Oops!", oopsText(R.id.titleTv))
        assertEquals("No internet connection. Check your connection and try again.", oopsText(R.id.descriptionTv))
        client.serviceOn = true
        // Reload repeats the same sign-up, so this time the code is sent and the verification
        // screen opens.
        reload()
        assertNull(oops)
        assertTrue(screen is EmailVerificationFragment)
        assertTrue("ann@example.com" in client.sentCodes)
    }

    @Test
    fun retryRepeatsTheRequestItsCodeNames() {
        authorize()
        signUp("ann@example.com", "secret123", "Ann")
        click(R.id.okBtn)
        client.serviceOn = false
        // With the service off, the settings screen opens with an empty name, and reload then
        // fills it in.
        open { startAccountSettings(host, 2, locale, preparation) }
        assertTrue(screen is AccountSettingsFragment)
        assertEquals("", find<TextView>(R.id.nameEt).text.toString())
        client.serviceOn = true
        reload()
        assertEquals("Ann", find<TextView>(R.id.nameEt).text.toString())
        click(R.id.passwordEt)
        type(R.id.passwordEt, "secret123")
        type(R.id.newPasswordEt, "newpass456")
        type(R.id.reTypePasswordEt, "newpass456")
        // Saving with the service off leaves the change-password screen under the error dialog;
        // reload repeats the request, which ends in the SSODialog.
        client.serviceOn = false
        click(R.id.saveBtn)
        assertTrue(screen is ChangePasswordFragment)
        client.serviceOn = true
        reload()
        assertNull(oops)
        assertTrue(dialog("SSODialog") is SSODialog)
    }

    @Test
    fun offlineDeviceKeepsTheDialogUntilConnectivityReturns() {
        authorize()
        client.serviceOn = false
        submitSignUp()
        client.serviceOn = true
        // While the device is offline, reload keeps the dialog and the sign-up screen; only the
        // broadcast of going online closes it and repeats the sign-up.
        deviceOnline(false)
        reload()
        assertTrue(oops!!.dialog!!.isShowing)
        assertTrue(screen is SignUpFragment)
        deviceOnline(true)
        assertNull(oops)
        assertTrue(screen is EmailVerificationFragment)
    }
}
