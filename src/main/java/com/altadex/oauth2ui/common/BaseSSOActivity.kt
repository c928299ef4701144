/*
 * Base activity that sends results from the Oops screen and from SSO dialogs back to the fragment
 * that asked for them, matched by simple class name. While started, it also posts every
 * connectivity change to EventBus as a NetworkChangeEventObj. The receiver is registered in
 * onStart and removed in onStop, so it is live only between the two.
 */
package com.altadex.oauth2ui.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.altadex.oauth2ui.internal.NetworkChangeEventObj
import com.altadex.oauth2ui.misc.NetworkUtils
import org.greenrobot.eventbus.EventBus

/**
 * Hands the Oops screen's and the dialogs' results to the fragment named in them, which is the
 * simple class name of the fragment that asked for them, and posts connectivity changes on EventBus
 * while started.
 */
abstract class BaseSSOActivity : AppCompatActivity(), SSODialogCallback {

    private val networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Reads the current connectivity instead of the broadcast's extras, so subscribers
            // learn whether the device is connected at the moment of the change.
            EventBus.getDefault().post(NetworkChangeEventObj(NetworkUtils.isConnected(context)))
        }
    }

    override fun onStart() {
        super.onStart()
        registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onStop() {
        unregisterReceiver(networkReceiver)
        super.onStop()
    }

    fun onOopsRetryEvent(requestCode: Int, calledFragmentName: String) {
        findFragment(calledFragmentName)?.onOopsRetryAction(requestCode)
    }

    fun onOopsCloseEvent(requestCode: Int, calledFragmentName: String) {
        findFragment(calledFragmentName)?.onOopsClosedAction(requestCode)
    }

    override fun onConfirm(requestCode: Int, calledFragmentName: String, bundle: Bundle?) {
        findFragment(calledFragmentName)?.dialogConfirmAction(requestCode, bundle)
    }

    override fun onCancel(requestCode: Int, calledFragmentName: String) {
        findFragment(calledFragmentName)?.dialogCancelAction(requestCode)
    }

    /**
     * Returns the first fragment whose simple class name equals name. It gives null when nothing
     * matches or the match is not a BaseFragment, and then the event is dropped. Two fragments of
     * the same class cannot be told apart here.
     */
    private fun findFragment(name: String) = supportFragmentManager.fragments
        .firstOrNull { it.javaClass.simpleName == name } as? BaseFragment<*, *>
}
