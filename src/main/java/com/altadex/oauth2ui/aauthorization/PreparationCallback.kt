/*
 * Extends UserError with callbacks marking when preparation starts and completes.
 */
package com.altadex.oauth2ui.aauthorization

import com.altadex.ssoauth2core.tasks.UserError

interface PreparationCallback : UserError {
    fun onStartPrepare()
    fun onCompletePrepare()
}
