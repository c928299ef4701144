/*
 * Checks the About screen reached from the sign-up banner. Its privacy and terms links open
 * license screens, back returns one step at a time, and its own banner fires an outside view
 * intent.
 */
package com.altadex.oauth2ui

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.TextView
import com.altadex.oauth2ui.license.AboutSSOFragment
import com.altadex.oauth2ui.license.LicenseInfoFragment
import com.altadex.oauth2ui.signup.SignUpFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AboutSSOTest : HostAppTest() {

    private fun title() = find<TextView>(R.id.titleTv).text.toString()

    @Test
    fun bannerOpensAboutAndItsPrivacyPolicyAndTerms() {
        authorize()
        click(R.id.bannerView)
        assertTrue(screen is AboutSSOFragment)
        assertEquals("About your account", title())
        click(R.id.aboutPrivacyPolicyTv)
        assertTrue(screen is LicenseInfoFragment)
        assertEquals("Privacy policy", title())
        // The privacy policy is loaded into the WebView from the app's assets.
        assertEquals("file:///android_asset/privacy_policy.html",
            shadowOf(find<WebView>(R.id.privacyPolicyWv)).lastLoadedUrl)
        back()
        click(R.id.aboutTermsTv)
        assertTrue(screen is LicenseInfoFragment)
        assertEquals("Terms and conditions", title())
        // The first back returns to About, and the second returns to the sign-up screen where the
        // banner was tapped.
        back()
        back()
        assertTrue(screen is SignUpFragment)
    }

    @Test
    fun aboutBannerOpensItsLinkOutsideTheLibrary() {
        authorize()
        click(R.id.bannerView)
        click(R.id.aboutBannerL)
        // Robolectric records started intents instead of launching them, so the view intent is
        // read here while About remains the screen.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://example.org/sso"), started.data)
        assertTrue(screen is AboutSSOFragment)
    }
}
