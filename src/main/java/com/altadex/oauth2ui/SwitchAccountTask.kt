/*
 * Switches to a stored account by authorizing it through the interactor, then reading the
 * resulting profile and token from the profile cache. A fully verified profile is set up as the
 * default account at once. Otherwise, once resources load, AuthorizationActivity opens in
 * SWITCH_ACCOUNT mode so verification can continue. On every path that reaches an outcome, the
 * callback gets onCompletePrepare first, then onSwitchComplete, onVerificationStart or onError.
 * inProgress is shared with cancel, which acts only while it is set.
 */
package com.altadex.oauth2ui

import am.altadex.resourcecore.ResourceProvider
import am.altadex.resourcecore.interactor.LoadAllDataCallback

import android.app.Activity

import com.altadex.oauth2ui.aauthorization.AuthorizationActivity
import com.altadex.ssoauth2core.SSOClient
import com.altadex.ssoauth2core.account.UserAccount
import com.altadex.ssoauth2core.authorization.AuthorizationInteractor
import com.altadex.ssoauth2core.common.SSOAuthorizationCallBack
import com.altadex.ssoauth2core.common.SSOError
import com.altadex.ssoauth2core.common.SSOTask

import java.util.Locale

class SwitchAccountTask(
    private val activity: Activity?,
    private val locale: Locale,
    private val requestCode: Int,
    private val ssoClient: SSOClient,
    private val authorizationInteractor: AuthorizationInteractor,
    private val userAccount: UserAccount?,
    private var switchAccountCallBack: SwitchAccountCallBack?
) : SSOTask {
    private var inProgress = false

    override fun doIt(): SSOTask {
        inProgress = true
        // A null account fails at once, so onStartPrepare is never sent on this path.
        if (userAccount == null) {
            switchAccountCallBack?.onCompletePrepare()
            switchAccountCallBack?.onError()
            inProgress = false
            return this
        }
        switchAccountCallBack?.onStartPrepare()
        authorizationInteractor.authorize(
            userAccount, callBack = object : SSOAuthorizationCallBack {
                override fun startProgress() {}

                // endProgress clears the flag separately from the success and error branches.
                override fun endProgress() {
                    inProgress = false
                }

                override fun onAuthSuccess() {
                    val profileCache = ssoClient.profileManager.profileCache
                    val userProfile = profileCache.userProfile
                    val token = profileCache.token
                    if (userProfile != null && token != null) {
                        // The email must be verified, and the phone counts only when
                        // hasPhoneVerification is true. For example, a verified email with an
                        // unverified phone and no phone verification required still completes the
                        // switch.
                        if (userProfile.isEmailVerified && (userProfile.isPhoneVerified
                                    || ssoClient.hasPhoneVerification.not())
                        ) {
                            ssoClient.userAccountWorker.setupAccountAsDefault(userProfile, token)
                            // The cache is cleared only after its profile and token are handed to
                            // setupAccountAsDefault.
                            profileCache.clear()
                            switchAccountCallBack?.onCompletePrepare()
                            switchAccountCallBack?.onSwitchComplete()
                            inProgress = false
                        } else {
                            switchAccountCallBack?.onCompletePrepare()
                            switchAccountCallBack?.onVerificationStart()
                            // This branch leaves inProgress set; startAuthorization clears it
                            // after launching the screen.
                            startAuthorization()
                        }
                    } else {
                        // A missing profile or token after a successful authorization is treated
                        // as an error.
                        switchAccountCallBack?.onCompletePrepare()
                        switchAccountCallBack?.onError()
                        inProgress = false
                    }
                }

                override fun onError(error: SSOError, message: String?, reqCode: Int) {
                    switchAccountCallBack?.onCompletePrepare()
                    switchAccountCallBack?.onError()
                    inProgress = false
                }
            })
        return this
    }

    private fun startAuthorization() {
        ResourceProvider.loadAllData(object : LoadAllDataCallback<Any> {
            override fun onCompleted() {
                ResourceProvider.instance.setLocale(locale)
                SSOProvider.setLang(locale.language)
                val intent = this@SwitchAccountTask.activity?.let {
                    AuthorizationActivity.getStartIntent(
                        it, AuthorizationActivity.START_TYPE.SWITCH_ACCOUNT
                    )
                }
                // A null activity makes both the intent and the launch no-ops.
                activity?.startActivityForResult(intent, requestCode)
                inProgress = false
            }

            // A resource load failure falls through to the same launch as success.
            override fun onError(errorMsg: String?) {
                onCompleted()
            }
        })
    }

    fun cancel() {
        if (inProgress.not()) {
            return
        }
        // Stops the interactor, then drops the callback so late results send no notifications.
        authorizationInteractor.onInternalStop()
        switchAccountCallBack = null
        inProgress = false
    }

    fun inProgress() = inProgress
}
