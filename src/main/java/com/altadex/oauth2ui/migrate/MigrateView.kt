/*
 * Screen contract adding an error callback to the base view and button readiness.
 */
package com.altadex.oauth2ui.migrate

import com.altadex.oauth2ui.common.BaseView
import com.altadex.oauth2ui.common.ButtonActivator

interface MigrateView: BaseView, ButtonActivator {
    fun onError(msg: String?)
}
