/*
 * Receives authorization outcomes: a new token, a needed profile update, sign-out or cancellation.
 */
package com.altadex.oauth2ui

import com.altadex.ssoauth2core.tasks.UserError

interface ExtractCallBack : UserError {
    fun onNewToken(token: String)
    fun onNeedToUpdateUserInfo()
    fun onSignedOutState()
    fun onCanceled()
}
