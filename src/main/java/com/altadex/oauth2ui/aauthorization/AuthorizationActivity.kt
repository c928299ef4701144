/*
 * Single activity behind every SSO screen. onCreate reads the start type from its Intent, builds
 * the matching flow controller around a FragmentNavigator on the fragment container, and registers
 * itself as that flow's callback. Fragments reach the flow through getFlowController, and back
 * presses are handed to it. The flow ends the activity through close, which gives RESULT_OK with
 * data, or through onNeedPressBack, which gives RESULT_CANCELED. getStartIntent builds the Intent
 * that onCreate expects.
 */
package com.altadex.oauth2ui.aauthorization

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.SSOProvider
import com.altadex.oauth2ui.account.AccountSettingsFlowController
import com.altadex.oauth2ui.common.BaseFlow
import com.altadex.oauth2ui.common.BaseFlowImpl
import com.altadex.oauth2ui.common.BaseSSOActivity
import com.altadex.oauth2ui.common.FlowCallBack
import com.altadex.oauth2ui.common.FragmentNavigator
import com.altadex.oauth2ui.common.ProvideFlowConnector

/**
 * Hosts every SSO screen: the start type from the Intent picks the flow, the flow drives the
 * screens and reports back here to close with a result.
 */
class AuthorizationActivity : BaseSSOActivity(), ProvideFlowConnector, FlowCallBack {

    enum class START_TYPE { AUTHORIZE, ACCOUNT_SETTINGS, ADD_ACCOUNT, MANAGE_ACCOUNT, SWITCH_ACCOUNT, MIGRATE }

    private lateinit var flow: BaseFlowImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authorization)
        val ssoClient = SSOProvider.provider.ssoClient
        val navigator = FragmentNavigator(supportFragmentManager, R.id.fragmentContainer)
        // Requires the extra that getStartIntent puts in; without it the cast of null fails.
        val type = intent.getSerializableExtra(KEY_START_TYPE) as START_TYPE
        // ACCOUNT_SETTINGS gets its own controller, and every other start type goes to
        // AuthorizationFlowController along with the type and the optional data bundle.
        flow = if (type == START_TYPE.ACCOUNT_SETTINGS) {
            AccountSettingsFlowController(ssoClient, navigator)
        } else {
            AuthorizationFlowController(ssoClient, navigator, type, intent.getBundleExtra(KEY_DATA))
        }
        // Set before start, so the flow can already report back while it is starting.
        flow.flowCallBack = this
        // Restored screens are brought back by the fragment manager, so the flow starts only once.
        if (savedInstanceState == null) flow.start()
    }

    override fun getFlowController(): BaseFlow = flow

    /**
     * Replaces the default back handling entirely, so the flow alone decides whether to go back,
     * close or stay.
     */
    override fun onBackPressed() {
        flow.handleBackPressed()
    }

    override fun close(data: Intent) {
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onNeedPressBack() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun moveTaskToHome() {
        moveTaskToBack(true)
    }

    override fun onStartIntent(intent: Intent) {
        startActivity(intent)
    }

    companion object {

        private const val KEY_START_TYPE = "start_type"
        private const val KEY_DATA = "data"

        /**
         * data may be null; the Intent then carries a null bundle, and getBundleExtra in onCreate
         * returns null.
         */
        fun getStartIntent(activity: Activity, startType: START_TYPE, data: Bundle? = null): Intent {
            return Intent(activity, AuthorizationActivity::class.java)
                .putExtra(KEY_START_TYPE, startType)
                .putExtra(KEY_DATA, data)
        }
    }
}
