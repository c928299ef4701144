/*
 * Shows the about screen with a banner, a description and privacy policy and terms links under a
 * toolbar with a close icon. Texts come from ResourceProvider keys in setupLang, which then asks
 * the presenter to set up. The presenter answers by calling loadImageUrl to fill the banner
 * through Glide. Clicks on the banner and both links are routed through onClick to matching
 * presenter actions.
 */
package com.altadex.oauth2ui.license

import am.altadex.resourcecore.ResourceProvider
import am.upay.android.toolbar.NAVIGATION_ICONS_TYPE
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.aauthorization.AuthorizationFlow
import com.altadex.oauth2ui.common.ToolbarFragment

class AboutSSOFragment : ToolbarFragment<AuthorizationFlow, AboutSSOView>(), View.OnClickListener, AboutSSOView {
    companion object {
        fun newInstance(): AboutSSOFragment {
            return AboutSSOFragment()
        }
    }

    /**
     * Created with the fragment and returned by getPresenter, so one presenter instance lives as
     * long as this fragment.
     */
    private val aboutSSOPresenter = AboutSSOPresenter()

    override val provideContentResourceId: Int get() = R.layout.fragment_about_sso

    override val getNavigationIconType: NAVIGATION_ICONS_TYPE = NAVIGATION_ICONS_TYPE.CLOSE

    override fun getTitleText(): String {
        return ResourceProvider.getValue("title_about_sso")
    }

    override fun getPresenter(): AboutSSOPresenter = aboutSSOPresenter

    /**
     * Calls requireView, so it must run only after the view exists, or it throws
     * IllegalStateException.
     */
    override fun setupLang() {
        requireView().findViewById<TextView>(R.id.bannerTitleTv).text = ResourceProvider.getValue("title_banner_about_sso")
        requireView().findViewById<TextView>(R.id.bannerMessageTv).text = ResourceProvider.getValue("message_banner_about_sso")
        requireView().findViewById<TextView>(R.id.aboutDescriptionTv).text = ResourceProvider.getValue("about_sso_description")
        // The two link texts are set inside setTextWithLinkFormatting, not here.
        setTextWithLinkFormatting()
        // Runs last, after all texts are set, and may call back into loadImageUrl right away.
        aboutSSOPresenter.setup()
    }

    override fun loadImageUrl(url: String) {
        // The context!! call throws if the fragment is not attached when the presenter delivers
        // the url.
        Glide.with(context!!).load(url).into(requireView().findViewById<ImageView>(R.id.bannerImageIv))
    }

    override fun onInternalViewCreated(view: View, savedInstanceState: Bundle?) {
        // The fragment itself listens to all three views, and onClick tells them apart.
        requireView().findViewById<LinearLayout>(R.id.aboutBannerL).setOnClickListener(this@AboutSSOFragment)
        requireView().findViewById<TextView>(R.id.aboutPrivacyPolicyTv).setOnClickListener(this@AboutSSOFragment)
        requireView().findViewById<TextView>(R.id.aboutTermsTv).setOnClickListener(this@AboutSSOFragment)
    }

    private fun setTextWithLinkFormatting() {
        // The or keeps the existing paint flags and only adds underlining, so the text still looks
        // like a link.
        requireView().findViewById<TextView>(R.id.aboutPrivacyPolicyTv).paintFlags =
            requireView().findViewById<TextView>(R.id.aboutPrivacyPolicyTv).paintFlags or Paint.UNDERLINE_TEXT_FLAG

        requireView().findViewById<TextView>(R.id.aboutTermsTv).paintFlags =
            requireView().findViewById<TextView>(R.id.aboutTermsTv).paintFlags or Paint.UNDERLINE_TEXT_FLAG

        requireView().findViewById<TextView>(R.id.aboutPrivacyPolicyTv).text = ResourceProvider.getValue("button_about_sso_privacy_policy")
        requireView().findViewById<TextView>(R.id.aboutTermsTv).text = ResourceProvider.getValue("button_about_sso_terms")
    }

    /**
     * Compares v with each view looked up by id, so a click from any view other than these three
     * does nothing.
     */
    override fun onClick(v: View) {
        when (v) {
            requireView().findViewById<LinearLayout>(R.id.aboutBannerL) -> {
                aboutSSOPresenter.onBannerAction()
            }
            requireView().findViewById<TextView>(R.id.aboutPrivacyPolicyTv) -> {
                aboutSSOPresenter.onPrivacyPolicyAction()
            }
            requireView().findViewById<TextView>(R.id.aboutTermsTv) -> {
                aboutSSOPresenter.onTermsAction()
            }
        }
    }
}
