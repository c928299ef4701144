package com.altadex.oauth2ui.migrate

import com.altadex.oauth2ui.SSOProvider
import com.altadex.ssoauth2core.forgot.ForgotGetInteractor

/**
 * Builds the account lookup interactor of the migration screen from the provider's client, as the
 * presenter's own client is not visible here.
 */
@Suppress("UNUSED_PARAMETER")
internal fun createForgotGetInteractor(presenter: MigratePresenter): ForgotGetInteractor =
    SSOProvider.provider.ssoClient.getInteractor<ForgotGetInteractor>()
