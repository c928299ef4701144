package com.altadex.oauth2ui.common

import android.os.Bundle

/**
 * Implemented by the hosting activity; dialogs report here with the name of the fragment that
 * asked for them.
 */
interface SSODialogCallback {
    /**
     * calledFragmentName is the simple class name of the asking fragment, used to route the result
     * to it.
     */
    fun onConfirm(requestCode: Int, calledFragmentName: String, bundle: Bundle?)
    fun onCancel(requestCode: Int, calledFragmentName: String)
}
