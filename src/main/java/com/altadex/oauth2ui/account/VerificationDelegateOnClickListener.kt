/*
 * Defines how a verification delegate is told about button clicks in its view.
 */
package com.altadex.oauth2ui.account

import android.view.View

interface VerificationDelegateOnClickListener {
    fun onButtonClick(view: View)
}
