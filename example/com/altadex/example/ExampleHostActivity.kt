/*
 * Builds an SSO client, hands it to SSOProvider and asks the library to open its authorization
 * screens for a result. When that result comes back, it goes to SSOProvider.extractResult, and
 * each callback prints one line. onCreate has to run first, because it initializes the provider
 * before any start or extract call. The request code links the started authorization to the only
 * result this activity handles.
 */
package com.altadex.example

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.altadex.oauth2ui.ExtractCallBack
import com.altadex.oauth2ui.SSOProvider
import com.altadex.oauth2ui.aauthorization.PreparationCallback
import com.altadex.ssoauth2core.SSOClient
import com.altadex.ssoauth2core.tasks.UserErrorTypes
import java.util.Locale

/**
 * Example host app: builds the SSO client, initializes SSOProvider, starts authorization for a result and hands the
 * result to SSOProvider.extractResult, printing each callback that fires.
 */
class ExampleHostActivity : Activity() {
    /**
     * Being lateinit, reading it before onCreate has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var client: SSOClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        client = SSOClient(applicationContext, "example", "Example", "http://localhost",
            preventCloseable = false, hasPhoneVerification = false)
        // Comes before the calls below, which read SSOProvider.provider both here and in
        // onActivityResult.
        SSOProvider.initialize(client)
        SSOProvider.provider.startAuthorizationAction(this, REQUEST_SIGN_IN, Locale.ENGLISH, 0,
            object : PreparationCallback {
                override fun onStartPrepare() = println("onStartPrepare")
                override fun onCompletePrepare() = println("onCompletePrepare")
                override fun onError(userErrorTypes: UserErrorTypes, msg: String?) = println("onError $userErrorTypes")
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for any other request code are ignored, so only the code passed to
        // startAuthorizationAction reaches extractResult.
        if (requestCode != REQUEST_SIGN_IN) return
        // A missing result Intent is replaced by an empty one, because extractResult takes a
        // non-null Intent.
        SSOProvider.provider.extractResult(data ?: Intent(), object : ExtractCallBack {
            override fun onNewToken(token: String) = println("onNewToken $token")
            override fun onNeedToUpdateUserInfo() = println("onNeedToUpdateUserInfo")
            override fun onSignedOutState() = println("onSignedOutState")
            override fun onCanceled() = println("onCanceled")
            override fun onError(userErrorTypes: UserErrorTypes, msg: String?) = println("onError $userErrorTypes")
        })
    }

    companion object {
        const val REQUEST_SIGN_IN = 7
    }
}
