/*
 * Defines the lifecycle calls that a verification delegate receives from its host.
 */
package com.altadex.oauth2ui.account

import android.view.View

interface VerificationDelegateLifecycle {
    fun onStop()
    fun onStart()
    fun onDestroyView()
    fun onViewCreated(view: View)
}
