/*
 * Drives the about screen. It resolves the banner image once, lazily, and asks the view to load
 * it. It forwards banner, privacy policy and terms clicks to the flow controller.
 */
package com.altadex.oauth2ui.license

import am.altadex.resourcecore.ResourceProvider
import am.altadex.resourcecore.rest.IconItem
import com.altadex.oauth2ui.aauthorization.AuthorizationFlow
import com.altadex.oauth2ui.common.BasePresenter

class AboutSSOPresenter : BasePresenter<AuthorizationFlow, AboutSSOView>() {
    /**
     * Looked up on first use and cached. When it is null, setup and onBannerAction do nothing.
     */
    private val iconItem: IconItem? by lazy {
        ResourceProvider.getImage("about_sso_banner")
    }

    override fun onOopsRetryAction(requestCode: Int) {
        //nothing
    }

    override fun onOopsClosedAction(requestCode: Int) {
        //nothing
    }

    fun setup() {
        iconItem?.let {
            view?.loadImageUrl(it.imgDownloadUrl)
        }
    }

    fun onBannerAction() {
        // A banner with no url is ignored.
        iconItem?.url?.let { flowController.onAboutBannerAction(it) }
    }

    fun onPrivacyPolicyAction() {
        flowController.privacyPolicyAction()
    }

    fun onTermsAction() {
        flowController.termsAndConditionsAction()
    }

}
