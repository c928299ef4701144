/*
 * Wraps an SSOClient behind one process-wide object for launching sign-in screens, reading their
 * results and forwarding account, token and attribute calls. Constructing it first sets up the
 * ResourceProvider singleton from the client's config. Screen flows build a StartAuthorizationTask
 * or SwitchAccountTask and run doIt(). Other calls return the client's task, sometimes after
 * running doIt() here. The companion's initialize must be called exactly once before provider is
 * read, and extractResult turns a result Intent's extras into ExtractCallBack calls.
 */
package com.altadex.oauth2ui

import am.altadex.resourcecore.ResourceProvider
import am.altadex.resourcecore.rest.CacheOption
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.altadex.oauth2ui.aauthorization.AuthorizationActivity
import com.altadex.oauth2ui.aauthorization.PreparationCallback
import com.altadex.oauth2ui.internal.SSOTheme
import com.altadex.ssoauth2core.SSOClient
import com.altadex.ssoauth2core.account.UserAccountItem
import com.altadex.ssoauth2core.authorization.AuthorizationInteractor
import com.altadex.ssoauth2core.authorization.AuthorizationInteractorImpl
import com.altadex.ssoauth2core.changePassword.ChangePasswordInteractor
import com.altadex.ssoauth2core.changePassword.ChangePasswordInteractorImpl
import com.altadex.ssoauth2core.changePhone.ChangePhoneInteractor
import com.altadex.ssoauth2core.changePhone.ChangePhoneInteractorImpl
import com.altadex.ssoauth2core.checkPassword.CheckPasswordInteractor
import com.altadex.ssoauth2core.checkPassword.CheckPasswordInteractorImpl
import com.altadex.ssoauth2core.common.SSOTask
import com.altadex.ssoauth2core.forgot.ForgotGetInteractor
import com.altadex.ssoauth2core.forgot.ForgotGetInteractorImpl
import com.altadex.ssoauth2core.forgot.ForgotRecoverInteractor
import com.altadex.ssoauth2core.forgot.ForgotRecoverInteractorImpl
import com.altadex.ssoauth2core.forgot.ForgotVerifyInteractor
import com.altadex.ssoauth2core.forgot.ForgotVerifyInteractorImpl
import com.altadex.ssoauth2core.http.ChangePasswordRequest
import com.altadex.ssoauth2core.http.CheckPasswordRequest
import com.altadex.ssoauth2core.http.ForgotConfirmRequest
import com.altadex.ssoauth2core.http.ForgotGetRequest
import com.altadex.ssoauth2core.http.ForgotRecoverRequest
import com.altadex.ssoauth2core.http.ForgotSendRequest
import com.altadex.ssoauth2core.profile.ProfileInteractor
import com.altadex.ssoauth2core.profile.ProfileInteractorImpl
import com.altadex.ssoauth2core.profile.UpdateProfileInteractor
import com.altadex.ssoauth2core.profile.UpdateProfileInteractorImpl
import com.altadex.ssoauth2core.registration.RegistrationInteractor
import com.altadex.ssoauth2core.registration.RegistrationInteractorImpl
import com.altadex.ssoauth2core.rest.GatewayProvider
import com.altadex.ssoauth2core.tasks.AllVisibleAccountsCallBack
import com.altadex.ssoauth2core.tasks.CurrentAccountCallBack
import com.altadex.ssoauth2core.tasks.GetAttributesTaskCallBack
import com.altadex.ssoauth2core.tasks.SignOutCallback
import com.altadex.ssoauth2core.tasks.TokenCallBack
import com.altadex.ssoauth2core.tasks.UpdateAttributeTaskCallBack
import com.altadex.ssoauth2core.userAttributes.ACCESS_TYPE
import com.altadex.ssoauth2core.userAttributes.AttributesInteractor
import com.altadex.ssoauth2core.userAttributes.AttributesInteractorImpl
import com.altadex.ssoauth2core.verification.VerificationInteractor
import com.altadex.ssoauth2core.verification.VerificationInteractorImpl
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * Holds the context, client, theme and language used by every flow; lang starts as "hy" and is a
 * var so the companion's setLang can replace it on the live instance.
 */
class SSOProvider(
    val context: Context,
    internal val ssoClient: SSOClient,
    internal val ssoTheme: SSOTheme,
    internal var lang: String = "hy"
) {

    /**
     * Runs after the constructor properties are assigned, so ssoClient.ssoConfig is already
     * readable when the resource provider is configured.
     */
    init {
        initResourceProvider(context)
    }

    private fun initResourceProvider(context: Context) {
        // Builds resource settings whose host is the client's resourceProviderUrl, with fixed
        // project and defaults file names, debug off and a network-plus-memory cache.
        val resourceData = ResourceProvider.Builder(context)
            .setHost(ssoClient.ssoConfig.resourceProviderUrl)
            .setProjectName("SSO")
            .setTextsFileName("RPKDefaults.json")
            .setImagesFileName("ImagesDefaultFile.json")
            .setDebugMode(false)
            .setCacheOption(CacheOption.NETWORK_WITH_MEMORY)
            .build()
        // Installs the built settings as the shared ResourceProvider singleton, so this happens
        // each time an SSOProvider is constructed.
        ResourceProvider.initSingletonRP(resourceData)
    }

    /**
     * Returns the client's task as is, without calling doIt() here, unlike the attribute methods
     * further down.
     */
    fun getApplicationVisibleAccounts(allVisibleAccountsCallBack: AllVisibleAccountsCallBack): SSOTask {
        return ssoClient.getApplicationVisibleAccounts(allVisibleAccountsCallBack)
    }

    fun getCurrentAccount(currentAccountCallBack: CurrentAccountCallBack): SSOTask {
        return ssoClient.getCurrentAccount(currentAccountCallBack)
    }

    /**
     * Unpacks the params object into the positional overload below, including its delay, which the
     * other params-based entries do not carry.
     */
    fun startAuthorizationAction(
        params: SSOAuthActionInputParams,
        preparationCallback: PreparationCallback?
    ): SSOTask {
        return startAuthorizationAction(
            params.activity,
            params.requestCode,
            params.locale,
            params.delay,
            preparationCallback
        )
    }

    /**
     * delay defaults to 0 and is passed only on this AUTHORIZE path; the other start methods omit
     * it, so StartAuthorizationTask's own default applies to them.
     */
    fun startAuthorizationAction(
        activity: Activity,
        requestCode: Int,
        locale: Locale,
        delay: Long = 0,
        preparationCallback: PreparationCallback?
    ): SSOTask {
        // Builds the task with START_TYPE.AUTHORIZE and runs doIt() at once, returning the SSOTask
        // it produces.
        return StartAuthorizationTask(
            activity,
            requestCode,
            locale,
            preparationCallback,
            AuthorizationActivity.START_TYPE.AUTHORIZE,
            delay
        ).doIt()
    }

    fun startAccountSettings(
        params: SSOActionInputParams,
        preparationCallback: PreparationCallback?
    ): SSOTask {
        return startAccountSettings(
            params.activity,
            params.requestCode,
            params.locale,
            preparationCallback
        )
    }

    /**
     * Same construction as the authorize path, but tagged ACCOUNT_SETTINGS and with no delay
     * argument.
     */
    fun startAccountSettings(
        activity: Activity,
        requestCode: Int,
        locale: Locale,
        preparationCallback: PreparationCallback?
    ): SSOTask {
        return StartAuthorizationTask(
            activity,
            requestCode,
            locale,
            preparationCallback,
            AuthorizationActivity.START_TYPE.ACCOUNT_SETTINGS
        ).doIt()
    }

    fun startAddNewAccount(
        params: SSOActionInputParams,
        preparationCallback: PreparationCallback?
    ): SSOTask {
        return startAddNewAccount(
            params.activity,
            params.requestCode,
            params.locale,
            preparationCallback
        )
    }

    /**
     * Differs from startAccountSettings only in passing START_TYPE.ADD_ACCOUNT.
     */
    fun startAddNewAccount(
        activity: Activity,
        requestCode: Int,
        locale: Locale,
        preparationCallback: PreparationCallback?
    ): SSOTask {
        return StartAuthorizationTask(
            activity,
            requestCode,
            locale,
            preparationCallback,
            AuthorizationActivity.START_TYPE.ADD_ACCOUNT
        ).doIt()
    }

    fun startManageAccount(
        params: SSOActionInputParams,
        preparationCallback: PreparationCallback?
    ): SSOTask {
        return startManageAccount(
            params.activity,
            params.requestCode,
            params.locale,
            preparationCallback
        )
    }

    /**
     * Differs from startAccountSettings only in passing START_TYPE.MANAGE_ACCOUNT.
     */
    fun startManageAccount(
        activity: Activity,
        requestCode: Int,
        locale: Locale,
        preparationCallback: PreparationCallback?
    ): SSOTask {
        return StartAuthorizationTask(
            activity,
            requestCode,
            locale,
            preparationCallback,
            AuthorizationActivity.START_TYPE.MANAGE_ACCOUNT
        ).doIt()
    }

    fun startMigration(
        params: SSOMigrateActionInputParams,
        preparationCallback: PreparationCallback?
    ): SSOTask {
        return startMigration(
            params.activity,
            params.email,
            params.requestCode,
            params.locale,
            preparationCallback
        )
    }

    /**
     * Only flow that hands extra input to the activity: the email travels in a Bundle alongside
     * START_TYPE.MIGRATE.
     */
    fun startMigration(
        activity: Activity,
        email: String,
        requestCode: Int,
        locale: Locale,
        preparationCallback: PreparationCallback?
    ): SSOTask {
        val bundle = Bundle()
        // Stores the email under the key "email_key"; the reading side must use the same key to
        // get it back.
        bundle.putString(
            "email_key",
            email
        )
        // data is passed by name because the optional delay parameter sits before it and is left
        // to its default.
        return StartAuthorizationTask(
            activity,
            requestCode,
            locale,
            preparationCallback,
            AuthorizationActivity.START_TYPE.MIGRATE,
            data = bundle
        ).doIt()
    }

    /**
     * Forwards straight to the client; the nullable callback is passed through unchanged.
     */
    fun startSignOut(signOutCallback: SignOutCallback?): SSOTask {
        return ssoClient.signOutTask(signOutCallback)
    }

    fun refreshToken(refreshTokenCallBack: TokenCallBack): SSOTask {
        return ssoClient.refreshToken(refreshTokenCallBack)
    }

    fun switchAccount(
        params: SSOSwitchActionInputParams,
        switchAccountCallBack: SwitchAccountCallBack?
    ): SSOTask {
        return switchAccount(
            params.activity,
            params.requestCode,
            params.locale,
            params.userAccountItem,
            switchAccountCallBack
        )
    }

    fun switchAccount(
        activity: Activity,
        requestCode: Int,
        locale: Locale,
        userAccountItem: UserAccountItem,
        switchAccountCallBack: SwitchAccountCallBack?
    ): SSOTask {
        // Looks the account up by the chosen item's email before any task exists, and whatever
        // this returns is handed unchanged to SwitchAccountTask.
        val userAccount = ssoClient.userAccountWorker
            .getUserAccountWithEmailIfItVisible(userAccountItem.email)
        val client = ssoClient
        // The nested with blocks let fieldValidator and gatewayProvider below resolve as members
        // of the client, and fieldValidator as the receiver for the branches.
        with(client) {
            with(fieldValidator) {
                // Picks the implementation matching the requested interactor interface
                val interactor =
                    when (AuthorizationInteractor::class.java.name) {
                        RegistrationInteractor::class.java.name -> RegistrationInteractorImpl(
                            client = client
                        )
                        // The when subject is always AuthorizationInteractor's class name, so this
                        // entry matches and yields an AuthorizationInteractorImpl built from the
                        // client and its validator, which the trailing cast accepts.
                        AuthorizationInteractor::class.java.name -> AuthorizationInteractorImpl(
                            client = client,
                            fieldValidator = fieldValidator
                        )
                        ProfileInteractor::class.java.name -> ProfileInteractorImpl(client = client)
                        VerificationInteractor::class.java.name -> VerificationInteractorImpl(
                            client = client,
                            fieldValidator = fieldValidator
                        )
                        // In this table the forgot-password and password entries take the IDENTITY
                        // gateway, while phone, profile-update and attribute entries take
                        // RESOURCE.
                        ForgotGetInteractor::class.java.name -> ForgotGetInteractorImpl(
                            client = client,
                            request = ForgotGetRequest(),
                            fieldValidator = fieldValidator,
                            gateway = gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                        )
                        ForgotVerifyInteractor::class.java.name -> ForgotVerifyInteractorImpl(
                            client = client,
                            fieldValidator = fieldValidator,
                            sendRequest = ForgotSendRequest(),
                            confirmRequest = ForgotConfirmRequest(),
                            gateway = gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                        )
                        ForgotRecoverInteractor::class.java.name -> ForgotRecoverInteractorImpl(
                            client = client,
                            fieldValidator = fieldValidator,
                            request = ForgotRecoverRequest(),
                            gateway = gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                        )
                        ChangePhoneInteractor::class.java.name -> ChangePhoneInteractorImpl(
                            client = client,
                            fieldValidator = fieldValidator,
                            gateway = gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE)
                        )
                        UpdateProfileInteractor::class.java.name -> UpdateProfileInteractorImpl(
                            client = client,
                            fieldValidator = fieldValidator,
                            gateway = gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE)
                        )
                        ChangePasswordInteractor::class.java.name -> ChangePasswordInteractorImpl(
                            client = client,
                            fieldValidator = fieldValidator,
                            request = ChangePasswordRequest(),
                            gateway = gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                        )
                        CheckPasswordInteractor::class.java.name -> CheckPasswordInteractorImpl(
                            client = client,
                            fieldValidator = fieldValidator,
                            request = CheckPasswordRequest(),
                            gateway = gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                        )

                        AttributesInteractor::class.java.name -> AttributesInteractorImpl(
                            client = client,
                            gateway = gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE)
                        )

                        else -> throw Exception()
                    } as AuthorizationInteractor
                // Because with is inline, this return leaves switchAccount itself, handing back
                // the SSOTask that doIt() yields.
                return SwitchAccountTask(
                    activity,
                    locale,
                    requestCode,
                    ssoClient,
                    interactor,
                    userAccount,
                    switchAccountCallBack
                ).doIt()
            }
        }
    }

    /**
     * Reads a result Intent and reports each recognised extra to the callback; several callbacks
     * can fire for one Intent, in a fixed order.
     */
    fun extractResult(data: Intent, extractCallBack: ExtractCallBack) {
        var isTaskCompleted = false
        // The string under key "777" is passed to onNewToken; for example, an Intent with "777"
        // and "error" set calls onNewToken, then onError, and never onCanceled.
        val newToken = data.getStringExtra("777")
        if (newToken != null) {
            isTaskCompleted = true
            extractCallBack.onNewToken(newToken)
        }
        // Only presence is tested for "888", "999" and "error"; their string values are read but
        // not passed on.
        val isNeedToUpdateUserInfo =
            data.getStringExtra("888")
        if (isNeedToUpdateUserInfo != null) {
            isTaskCompleted = true
            extractCallBack.onNeedToUpdateUserInfo()
        }

        val signedOutState = data.getStringExtra("999")
        if (signedOutState != null) {
            isTaskCompleted = true
            extractCallBack.onSignedOutState()
        }

        val errorString = data.getStringExtra("error")
        if (errorString != null) {
            isTaskCompleted = true
            extractCallBack.onError()
        }


        // onCanceled fires only when none of the four keys was present, including an Intent with
        // no extras.
        if (isTaskCompleted.not())
            extractCallBack.onCanceled()

    }

    /**
     * Forwards to the client and returns its task without running doIt() here.
     */
    fun getCurrentToken(refreshTokenCallBack: TokenCallBack): SSOTask {
        return ssoClient.getCurrentToken(refreshTokenCallBack)
    }

    /**
     * Unlike the account and token calls, the attribute methods run doIt() on the client's task
     * and return the result of that call.
     */
    fun getSaveAttributeTask(
        key: String,
        value: String,
        accessType: ACCESS_TYPE,
        updateAttributesTaskCallBack: UpdateAttributeTaskCallBack
    ): SSOTask {
        return ssoClient.getSaveAttributeTask(
            key,
            value,
            accessType,
            updateAttributesTaskCallBack
        ).doIt()
    }

    fun getAttributesTask(
        email: String,
        searchQueryKey: String?,
        getAttributesTaskCallBack: GetAttributesTaskCallBack
    ): SSOTask {
        return ssoClient.getAttributeTask(email, searchQueryKey, getAttributesTaskCallBack).doIt()
    }

    fun getMyAttributesTask(
        searchQueryKey: String?,
        getAttributesTaskCallBack: GetAttributesTaskCallBack
    ): SSOTask {
        // Differs from getAttributesTask only in passing null where the email goes.
        return ssoClient.getAttributeTask(null, searchQueryKey, getAttributesTaskCallBack).doIt()
    }

    /**
     * Passes just the key and callback to the client's delete task and runs it immediately.
     */
    fun getDeleteAttributeTask(
        key: String,
        updateAttributesTaskCallBack: UpdateAttributeTaskCallBack
    ): SSOTask {
        return ssoClient.deleteAttributeTask(
            key,
            updateAttributesTaskCallBack
        ).doIt()
    }

    companion object {
        /**
         * The stored instance is built with ssoContext.applicationContext in initialize, not with
         * an Activity passed in by callers.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: SSOProvider? = null

        /**
         *
         * @param ssoClient SSOClient instance
         * @param ssoTheme The theme may be null if you want to use the default theme.
         */
        @JvmStatic
        fun initialize(ssoClient: SSOClient, ssoTheme: SSOTheme? = null) {
            // Double-checked locking: the unsynchronized check skips the lock when already set,
            // and the inner check stops two racing first callers from both building an instance.
            if (instance == null) {
                synchronized(SSOProvider::class.java) {
                    if (instance == null) {
                        // With no theme given, falls back to the default theme built from the
                        // client's context.
                        val theme = ssoTheme ?: SSOTheme.getDefaultTheme(ssoClient.ssoContext)
                        instance = SSOProvider(
                            ssoClient.ssoContext.applicationContext,
                            ssoClient,
                            theme
                        )
                    }
                }
            } else {
                // A call made after an instance exists throws; a thread that loses the race inside
                // the lock returns quietly instead.
                throw IllegalArgumentException("SSO UI provider should be init one time")
            }
        }

        @JvmStatic
        val provider: SSOProvider
            get() {
                // Reading provider before initialize throws IllegalArgumentException rather than
                // returning null.
                return instance
                    ?: throw IllegalArgumentException("Must Initialize SSO UI provider before using getUIProvider()")
            }

        /**
         * With an instance, replaces its lang; with none, the safe-call assignment is skipped and
         * the next line throws IllegalArgumentException.
         */
        internal fun setLang( lang: String){
            instance?.lang = lang
            instance ?: throw IllegalArgumentException("Must be valid ISO 639 language code")
        }
    }
}
