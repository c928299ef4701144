/*
 * Shows static text for login alerts, account notification channels (SMS and email) and language
 * preferences, filling every label from ResourceProvider when setupLang runs; the fragment also
 * registers itself with the default EventBus when it starts.
 */
package com.altadex.oauth2ui.accountNotification

import am.altadex.resourcecore.ResourceProvider
import am.upay.android.toolbar.NAVIGATION_ICONS_TYPE
import android.os.Bundle
import android.view.View
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.aauthorization.AuthorizationFlow
import com.altadex.oauth2ui.common.BaseView
import com.altadex.oauth2ui.common.ToolbarFragment
import kotlinx.android.synthetic.main.fragment_account_notification.*
import org.greenrobot.eventbus.EventBus

class AccountNotificationFragment : ToolbarFragment<AuthorizationFlow, BaseView>() {


    companion object {}

    override val provideContentResourceId: Int
        get() = R.layout.fragment_account_notification


    /**
     * No navigation icon is shown in the toolbar for this screen.
     */
    override val getNavigationIconType: NAVIGATION_ICONS_TYPE
        get() = NAVIGATION_ICONS_TYPE.EMPTY


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun setupLang() {
        // Each label is looked up in ResourceProvider by its English phrase, so changing a phrase
        // here changes the lookup key, not only the text.
        notificationLabelTv.text = ResourceProvider.getValue("Login alerts")
        notificationDescriptionTv.text =
                ResourceProvider.getValue("If you get alerts from an unfamiliar location or browser, you will be able to reset your password and secure your account.")
        notificationBlockTv.text = ResourceProvider.getValue("Account notification")
        smsBlockTv.text = ResourceProvider.getValue("SMS")
        emailBlockTv.text = ResourceProvider.getValue("Email")

        languageLabelTv.text = ResourceProvider.getValue("Language preferences")
        languageDescriptionTv.text =
                ResourceProvider.getValue("Select the language you prefer to receive emails and/or SMS")
    }


    override fun onStart() {
        super.onStart()
        // Registration happens on every onStart, so the fragment acts as an EventBus subscriber
        // while it is started.
        EventBus.getDefault().register(this)
    }


}
