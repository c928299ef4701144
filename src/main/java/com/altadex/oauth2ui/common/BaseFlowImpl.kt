/*
 * Shared flow behaviour that turns errors into error screens or dialogs through the Navigator and
 * decides how the flow ends. At construction it snapshots the signed-in email, access token and
 * account list from the SSO client's account worker. finish() compares those snapshots with the
 * current state and either closes with an Intent of extras or asks for a back press, both through
 * flowCallBack, which must be set beforehand for anything to be delivered.
 */
package com.altadex.oauth2ui.common

import android.content.Intent
import com.altadex.oauth2ui.error.OopsFragment
import com.altadex.oauth2ui.misc.EventUtils
import com.altadex.oauth2ui.verify.changeDialog.ChangeMobileNumberDialog
import com.altadex.oauth2ui.verify.changeDialog.ChangePhoneDialogInstructions
import com.altadex.ssoauth2core.SSOClient
import com.altadex.ssoauth2core.account.UserAccount

abstract class BaseFlowImpl(val ssoClient: SSOClient, val navigator: Navigator) : BaseFlow {

    /**
     * Captured once when the flow object is built, so finish() can detect changes made during the
     * flow.
     */
    private val startedUserEmail: String? = ssoClient.userAccountWorker.currentEmail
    private val startedToken: String? = ssoClient.userAccountWorker.accessToken
    /**
     * Keyed by email, so accounts sharing an email collapse into one entry, which makes the size
     * check in finish() differ.
     */
    private val startedAccountsMap = hashMapOf<String, UserAccount>().apply {
        ssoClient.userAccountWorker.allAccounts.forEach { user ->
            put(user.email, user)
        }
    }

    var flowCallBack: FlowCallBack? = null

    override fun showNetworkError(event: EventUtils.Event?, requestCode: Int, calledFragmentClass: Class<*>?) {
        val oopsFragment = OopsFragment.Builder(OopsFragment.TYPE.NETWORK_ERROR)
                .setRequestCode(requestCode)
                .setCalledFragmentName(calledFragmentClass?.simpleName ?: "")
                .build()
        navigator.showOopsFragment(oopsFragment)
    }

    override fun showFatalServerError(event: EventUtils.Event?, requestCode: Int, calledFragmentClass: Class<*>?) {
        val oopsFragment = OopsFragment.Builder(OopsFragment.TYPE.FATAL_SERVER_ERROR)
                .setRequestCode(requestCode)
                .setCalledFragmentName(calledFragmentClass?.simpleName ?: "")
                .build()
        navigator.showOopsFragment(oopsFragment)
    }

    override fun showServerError(event: EventUtils.Event?, requestCode: Int, calledFragmentClass: Class<*>?) {
        val oopsFragment = OopsFragment.Builder(OopsFragment.TYPE.SERVER_ERROR)
                .setRequestCode(requestCode)
                .setCalledFragmentName(calledFragmentClass?.simpleName ?: "")
                .build()
        navigator.showOopsFragment(oopsFragment)
    }

    override fun showServerOtherErrorWithEvent(event: EventUtils.Event?, message: String,
                                               requestCode: Int, calledFragmentClass: Class<*>?) {
        // Routes to the generic server error screen with the same request code and origin.
        showServerError(event, requestCode, calledFragmentClass)
    }

    override fun showConfirmDialog(instructions: SSODialogInstructions) {
        navigator.showDialog(SSODialog.newInstance(instructions))
    }

    override fun showChangePhoneDialog(instructions: ChangePhoneDialogInstructions) {
        navigator.showDialog(ChangeMobileNumberDialog.newInstance(instructions))
    }

    fun finish() {
        val data = Intent()
        val token = ssoClient.userAccountWorker.accessToken
        val currentEmail = ssoClient.userAccountWorker.currentEmail
        // Without a token or a current email the flow closes at once, carrying only the error
        // extra.
        if (token == null || currentEmail == null) {
            //something went wrong, close SSOFlow with error extras
            data.putExtra("999", "999")
            flowCallBack?.close(data)
            return
        }

        // The new token rides along whenever it differs from the one held at start, including when
        // the start token was null.
        if (startedToken != token) {
            data.putExtra("777", token)
        }

        // A different current account ends the flow immediately, so the account-list comparison
        // below is skipped.
        if (startedUserEmail != currentEmail) {
            // changed user account
            data.putExtra("888", "888")
            flowCallBack?.close(data)
            return
        }

        val users = ssoClient.userAccountWorker.allAccounts
        // With the same current email, a different account count, such as 2 at start and 3 now,
        // counts as a change, as does any account whose email is new or whose visibility flipped.
        if (users.size != startedAccountsMap.size) {
            data.putExtra("888", "888")
        } else {
            users.forEach { user ->
                val existsUser = startedAccountsMap[user.email]
                if (existsUser == null || existsUser.isVisible != user.isVisible) {
                    data.putExtra("888", "888")
                }
            }
        }

        // user account data was changed
        if (data.extras?.isEmpty == false) {
            // Any extra set above closes with a result. With no extras the Intent's extras are
            // null, so the caller is told to treat this as a back press instead.
            flowCallBack?.close(data)
        } else {
            // need notify about back key pressed
            flowCallBack?.onNeedPressBack()
        }

    }

}
