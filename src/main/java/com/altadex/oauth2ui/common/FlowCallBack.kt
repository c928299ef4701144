package com.altadex.oauth2ui.common

import android.content.Intent

/**
 * What a flow asks of its hosting activity.
 */
interface FlowCallBack {
    /**
     * AuthorizationActivity finishes with RESULT_OK and data here, and with RESULT_CANCELED on
     * onNeedPressBack.
     */
    fun close(data: Intent)
    fun onNeedPressBack()
    fun moveTaskToHome()
    fun onStartIntent(intent: Intent)
}
