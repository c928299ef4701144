/*
 * Shows a privacy policy or terms document in a JavaScript-enabled web view under a toolbar with a
 * close icon. The START_TYPE given to newInstance is stored in the arguments bundle and only
 * chooses the title text. The page to load is read from ResourceProvider and routed by file
 * extension in onInternalViewCreated.
 */
package com.altadex.oauth2ui.license

import am.altadex.resourcecore.ResourceProvider
import am.upay.android.toolbar.NAVIGATION_ICONS_TYPE
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.webkit.WebView
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.aauthorization.AuthorizationFlow
import com.altadex.oauth2ui.common.BaseView
import com.altadex.oauth2ui.common.ToolbarFragment
import kotlinx.android.parcel.Parcelize

class LicenseInfoFragment : ToolbarFragment<AuthorizationFlow, BaseView>() {

    companion object {
        /**
         * Creating the fragment any other way leaves TYPE unset, and getTitleText then throws.
         */
        fun newInstance(type: START_TYPE): LicenseInfoFragment {
            return LicenseInfoFragment().apply {
                arguments = Bundle().apply {
                    // Stored as a Parcelable, which the @Parcelize enum below provides.
                    putParcelable(TYPE, type)
                }
            }
        }
        private const val TYPE = "type"
    }

    @Parcelize
    enum class START_TYPE : Parcelable {
        PRIVACY_POLICY, TERMS_AND_CONDITIONS
    }

    override val provideContentResourceId: Int get() = R.layout.fragment_license_info

    override val getNavigationIconType: NAVIGATION_ICONS_TYPE = NAVIGATION_ICONS_TYPE.CLOSE

    override fun getTitleText(): String {
        // Both !! throw NullPointerException when the arguments or the type are missing.
        return when (arguments!!.getParcelable<START_TYPE>(TYPE)!!) {
            START_TYPE.PRIVACY_POLICY -> ResourceProvider.getValue("button_about_sso_privacy_policy")
            START_TYPE.TERMS_AND_CONDITIONS -> ResourceProvider.getValue("button_about_sso_terms")
        }
    }

    override fun setupLang() {
        //nothing
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onInternalViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before loadUrl so the page's scripts can run from the first load.
        requireView().findViewById<WebView>(R.id.privacyPolicyWv).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.privacyPolicyWv).settings.setSupportZoom(true)
        val url = ResourceProvider.getValue("url_sso_privacy_policy")
        // Documents are shown through an embedded online viewer
        if (url.endsWith(".pdf") || url.endsWith(".doc") || url.endsWith(".docx")) {
            // Example: a url ending in .pdf is appended unescaped as the url parameter. An .html
            // url or one ending in .PDF fails these case-sensitive checks and loads directly.
            requireView().findViewById<WebView>(R.id.privacyPolicyWv).loadUrl("https://docs.google.com/gview?embedded=true&url=$url")
        } else {
            requireView().findViewById<WebView>(R.id.privacyPolicyWv).loadUrl(url)
        }
    }
}
