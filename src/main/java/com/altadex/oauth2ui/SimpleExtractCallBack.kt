/*
 * No-op ExtractCallBack whose every handler, including onError, is empty, so subclasses override
 * only the events they need.
 */
package com.altadex.oauth2ui

import com.altadex.ssoauth2core.tasks.UserErrorTypes

open class SimpleExtractCallBack : ExtractCallBack {
    override fun onNewToken(token: String) {}
    override fun onNeedToUpdateUserInfo() {}
    override fun onSignedOutState() {}
    override fun onCanceled() {}
    override fun onError(userErrorTypes: UserErrorTypes, msg: String?) {}
}
