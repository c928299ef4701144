/*
 * Reports whether the device has an active network connection through the deprecated
 * activeNetworkInfo; a null network counts as not connected.
 */
package com.altadex.oauth2ui.misc

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    /**
     * Needs the ACCESS_NETWORK_STATE permission.
     */
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
