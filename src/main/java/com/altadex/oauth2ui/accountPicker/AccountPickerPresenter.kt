/*
 * Drives the account picker screen. initialize turns the stored accounts into an ordered list of
 * rows for the view, followed by fixed add and manage rows, and the click handlers pass those taps
 * on to the flow controller. Choosing an account goes through authorize, which records the account
 * and hands it to a lazily built interactor, with this presenter as callback. A success callback
 * moves the flow to sign-in. An error retry carrying the matching request code replays authorize
 * for the last recorded account, so authorize must have run before a retry can do anything.
 */
package com.altadex.oauth2ui.accountPicker

import am.altadex.resourcecore.ResourceProvider
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.aauthorization.AuthorizationFlow
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.ssoauth2core.account.UserAccount
import com.altadex.ssoauth2core.authorization.AuthorizationInteractor
import com.altadex.ssoauth2core.authorization.AuthorizationInteractorImpl
import com.altadex.ssoauth2core.changePassword.ChangePasswordInteractor
import com.altadex.ssoauth2core.changePassword.ChangePasswordInteractorImpl
import com.altadex.ssoauth2core.changePhone.ChangePhoneInteractor
import com.altadex.ssoauth2core.changePhone.ChangePhoneInteractorImpl
import com.altadex.ssoauth2core.checkPassword.CheckPasswordInteractor
import com.altadex.ssoauth2core.checkPassword.CheckPasswordInteractorImpl
import com.altadex.ssoauth2core.common.BaseInteractorImpl
import com.altadex.ssoauth2core.common.SSOAuthorizationCallBack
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
import com.altadex.ssoauth2core.userAttributes.AttributesInteractor
import com.altadex.ssoauth2core.userAttributes.AttributesInteractorImpl
import com.altadex.ssoauth2core.verification.VerificationInteractor
import com.altadex.ssoauth2core.verification.VerificationInteractorImpl

class AccountPickerPresenter : BasePresenter<AuthorizationFlow, AccountPickerView>(), SSOAuthorizationCallBack {

    // Picks the implementation matching the requested interactor type
    private val mAuthorizationInteractor: AuthorizationInteractor by lazy {
        // Built on first access, so ssoClient and its field validator are read only when authorize
        // first runs, not when the presenter is created.
        val client = ssoClient
        val fieldValidator = client.fieldValidator
        // The subject is the fixed name of AuthorizationInteractor, so the match lands on the
        // branch whose class name equals it. That is the AuthorizationInteractor branch, which
        // yields an AuthorizationInteractorImpl over the client and its field validator.
        when (AuthorizationInteractor::class.java.name) {
            RegistrationInteractor::class.java.name -> {
                RegistrationInteractorImpl(
                    client
                ) as AuthorizationInteractor
            }
            AuthorizationInteractor::class.java.name -> {
                AuthorizationInteractorImpl(
                    client,
                    fieldValidator
                ) as AuthorizationInteractor
            }
            ProfileInteractor::class.java.name -> {
                ProfileInteractorImpl(
                    client
                ) as AuthorizationInteractor
            }
            VerificationInteractor::class.java.name -> {
                VerificationInteractorImpl(
                    client,
                    fieldValidator
                ) as AuthorizationInteractor
            }
            // The ForgotGet, ForgotVerify, ForgotRecover, ChangePassword and CheckPassword
            // branches are given the IDENTITY gateway, while ChangePhone, UpdateProfile and
            // Attributes get the RESOURCE gateway.
            ForgotGetInteractor::class.java.name -> {
                ForgotGetInteractorImpl(
                    client,
                    ForgotGetRequest(),
                    fieldValidator,
                    client.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                ) as AuthorizationInteractor
            }
            ForgotVerifyInteractor::class.java.name -> {
                ForgotVerifyInteractorImpl(
                    client,
                    fieldValidator,
                    ForgotSendRequest(),
                    ForgotConfirmRequest(),
                    client.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                ) as AuthorizationInteractor
            }
            ForgotRecoverInteractor::class.java.name -> {
                ForgotRecoverInteractorImpl(
                    client,
                    fieldValidator,
                    ForgotRecoverRequest(),
                    client.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                ) as AuthorizationInteractor
            }
            ChangePhoneInteractor::class.java.name -> {
                ChangePhoneInteractorImpl(
                    client,
                    fieldValidator,
                    client.gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE)
                ) as AuthorizationInteractor
            }
            UpdateProfileInteractor::class.java.name -> {
                UpdateProfileInteractorImpl(
                    client,
                    fieldValidator,
                    client.gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE)
                ) as AuthorizationInteractor
            }
            ChangePasswordInteractor::class.java.name -> {
                ChangePasswordInteractorImpl(
                    client,
                    fieldValidator,
                    ChangePasswordRequest(),
                    client.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                ) as AuthorizationInteractor
            }
            CheckPasswordInteractor::class.java.name -> {
                CheckPasswordInteractorImpl(
                        client,
                        fieldValidator,
                        CheckPasswordRequest(),
                        client.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                ) as AuthorizationInteractor
            }
            AttributesInteractor::class.java.name -> {
                AttributesInteractorImpl(
                        client, client.gatewayProvider
                        .getApiGateway(GatewayProvider.Service.RESOURCE)
                ) as AuthorizationInteractor
            }
            else -> throw Exception()
        }
    }

    companion object {
        /**
         * Request code sent with every authorize call; onOopsRetryAction replays the authorization
         * only for this value.
         */
        private const val AUTHORIZATION_ERROR_CODE = 1
    }

    /**
     * Last account passed to authorize. It stays null until the first call, and while it is null a
     * retry does nothing.
     */
    private var logined: UserAccount? = null

    override fun onOopsRetryAction(requestCode: Int) {
        when(requestCode){
            // Any other request code falls through the when and is ignored.
            AUTHORIZATION_ERROR_CODE ->
                logined?.let {
                    authorize(it)
                }
        }
    }

    override fun onOopsClosedAction(requestCode: Int) {

    }

    /**
     * Reads every account and the current email from the client's userAccountWorker. The result is
     * pushed to the view rather than returned.
     */
    fun initialize() {
        val accountProvider = ssoClient.userAccountWorker
        val currentAccEmail = ssoClient.userAccountWorker.currentEmail

        val pickerItemsList : ArrayList<PickerItem> = ArrayList()
        accountProvider.allAccounts.forEach {
            // Only a visible account whose email equals the current email moves to the front with
            // the current-account avatar. The rest, including a hidden current account, keep
            // provider order. For example, accounts A, B and C with B current and visible give B,
            // A, C, then the add and manage rows. If several visible accounts share the current
            // email, each is inserted at index 0, so the last of them ends up first.
            if (currentAccEmail == it.email && it.isVisible){
                pickerItemsList.add(0, PickerItem(it, it.name, it.email, PickerItem.TYPE.ACCOUNT, R.drawable.current_account_avatar, false))
            } else
                pickerItemsList.add(PickerItem(it, it.name, it.email, PickerItem.TYPE.ACCOUNT, R.drawable.account_avatar, false))
        }
        // The add and manage rows always come last and carry no account or description. They keep
        // the default tint of true, while account rows pass false.
        pickerItemsList.add(PickerItem(null, ResourceProvider.getValue("button_add_new_account"), null, PickerItem.TYPE.ADD, R.drawable.ic_person_add))
        pickerItemsList.add(PickerItem(null, ResourceProvider.getValue("button_manage_accounts"), null, PickerItem.TYPE.MANAGE, R.drawable.ic_manage_accounts))

        // With no attached view, the built list is discarded.
        view?.notifyList(pickerItemsList)
    }

    fun authorize(account : UserAccount) {
        // Recorded before the call so that a retry raised during this authorization can replay the
        // same account.
        logined = account
        mAuthorizationInteractor.authorize(account, AUTHORIZATION_ERROR_CODE, this)
    }

    /**
     * The row and banner handlers only delegate to the flow controller, which decides the
     * navigation.
     */
    fun onAddAccountClick() {
        flowController.addAccountAction()
    }

    fun onManageAccountClick() {
        flowController.manageAccountsAction()
    }

    fun onBannerAction() {
        flowController.onBannerAction()
    }

    /**
     * Called back by the interactor once authorize succeeds.
     */
    override fun onAuthSuccess() {
        flowController.signInAction()
    }
}
