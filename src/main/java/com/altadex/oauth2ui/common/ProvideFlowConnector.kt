package com.altadex.oauth2ui.common

/**
 * Implemented by the hosting activity, so each fragment reaches the flow that shows it.
 */
interface ProvideFlowConnector {
    /**
     * Returns the flow built in onCreate; calling earlier throws.
     */
    fun getFlowController(): BaseFlow
}
