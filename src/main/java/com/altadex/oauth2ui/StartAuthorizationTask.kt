/*
 * Launches AuthorizationActivity for a given start type once the user account worker has finished
 * setup, after loading all resources and applying the requested locale. doIt starts the flow,
 * waiting on initialize when setup is unfinished. executeAuthorization may reject an invalid
 * migration email; otherwise it loads resources and passes the built intent to
 * completePreparation, either at once or through delayHandler so preparation spans at least delay
 * ms. The inProgress flag is shared by every path and is cleared when the flow ends or is
 * rejected; cancel acts only while it is set.
 */
package com.altadex.oauth2ui

import am.altadex.resourcecore.ResourceProvider
import am.altadex.resourcecore.interactor.LoadAllDataCallback

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import com.altadex.oauth2ui.aauthorization.AuthorizationActivity
import com.altadex.oauth2ui.aauthorization.PreparationCallback
import com.altadex.ssoauth2core.common.SSOTask
import com.altadex.ssoauth2core.tasks.UserErrorTypes

import java.util.Locale

internal class StartAuthorizationTask(
    private var activity: Activity?, private val requestCode: Int, private val locale: Locale,
    private var preparationCallback: PreparationCallback?,
    private val startType: AuthorizationActivity.START_TYPE, private var delay: Long = 0,
    private var data: Bundle? = null
) : SSOTask {
    private var inProgress = false
    private var startTime = 0L
    /**
     * The no-arg Handler binds to the Looper of the constructing thread, so the task must be
     * created on a thread that has one.
     */
    private var delayHandler = Handler()

    override fun doIt(): SSOTask {
        inProgress = true
        startTime = System.currentTimeMillis()
        preparationCallback?.onStartPrepare()
        val userAccountWorker = SSOProvider.provider.ssoClient.userAccountWorker
        if (userAccountWorker.isAccountSetupFinished) {
            executeAuthorization()
        } else {
            userAccountWorker.initialize { executeAuthorization() }
        }
        return this
    }

    private fun executeAuthorization() {
        // Only a MIGRATE start with an email in data is validated; an invalid email reports
        // NOT_VALID_EMAIL and stops before resources load, and onCompletePrepare is not called.
        if (startType == AuthorizationActivity.START_TYPE.MIGRATE && data != null) {
            val email = data?.getString("email_key")
            if (email != null) {
                val isValidEmail =
                    SSOProvider.provider.ssoClient.fieldValidator.emailValidator.isValid(email)
                if (!isValidEmail) {
                    preparationCallback?.onError(
                        UserErrorTypes.NOT_VALID_EMAIL, "Email is not valid"
                    )
                    inProgress = false
                    return
                }
            }
        }
        ResourceProvider.loadAllData(object : LoadAllDataCallback<Any> {
            override fun onCompleted() {
                ResourceProvider.instance.setLocale(locale)
                SSOProvider.setLang(locale.language)
                val intent = activity?.let {
                    AuthorizationActivity.getStartIntent(it, startType, data)
                }
                val endTime = System.currentTimeMillis()
                val duration = endTime - startTime
                // Preparation lasts at least `delay` ms when a delay is set
                if (delay <= 0 || duration >= delay) {
                    completePreparation(intent)
                } else {
                    // Example: a delay of 1500 and a duration of 400 give a waitTime of 1100
                    // before launching.
                    val waitTime = delay - duration
                    delayHandler.postDelayed({ completePreparation(intent) }, waitTime)
                }
            }

            // A resource load failure still goes on to the launch, the same as success.
            override fun onError(errorMsg: String?) {
                onCompleted()
            }
        })
    }

    private fun completePreparation(intent: Intent?) {
        activity?.startActivityForResult(intent, requestCode)
        preparationCallback?.onCompletePrepare()
        inProgress = false
    }

    fun cancel() {
        if (inProgress.not()) {
            return
        }
        preparationCallback = null
        delayHandler.removeCallbacksAndMessages(null)
        inProgress = false
    }

    fun inProgress() = inProgress
}
