/*
 * Supplies an UpdateProfileInteractor on demand as a no-argument function object built from the
 * presenter's SSO client. Each invoke reads the client and its field validator, then matches the
 * UpdateProfileInteractor interface name against the names of the known interactor interfaces. The
 * matching branch constructs an implementation with the gateway and request objects it needs.
 * Because the name matched is that of UpdateProfileInteractor, the result is an
 * UpdateProfileInteractorImpl bound to the RESOURCE gateway. A new instance is made on every call,
 * so calls share nothing beyond the presenter's client.
 */
package com.altadex.oauth2ui.account

import com.altadex.ssoauth2core.authorization.AuthorizationInteractor
import com.altadex.ssoauth2core.authorization.AuthorizationInteractorImpl
import com.altadex.ssoauth2core.changePassword.ChangePasswordInteractor
import com.altadex.ssoauth2core.changePassword.ChangePasswordInteractorImpl
import com.altadex.ssoauth2core.changePhone.ChangePhoneInteractor
import com.altadex.ssoauth2core.changePhone.ChangePhoneInteractorImpl
import com.altadex.ssoauth2core.checkPassword.CheckPasswordInteractor
import com.altadex.ssoauth2core.checkPassword.CheckPasswordInteractorImpl
import com.altadex.ssoauth2core.common.BaseInteractorImpl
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
import com.altadex.ssoauth2core.rest.SSOHttpRequest
import com.altadex.ssoauth2core.userAttributes.AttributesInteractor
import com.altadex.ssoauth2core.userAttributes.AttributesInteractorImpl
import com.altadex.ssoauth2core.verification.VerificationInteractor
import com.altadex.ssoauth2core.verification.VerificationInteractorImpl

/**
 * Implementing the function type () -> UpdateProfileInteractor lets an instance be passed wherever
 * a factory lambda is expected; calling it as a function runs invoke.
 */
internal class UpdateProfileInteractorProvider(private val presenter: AccountSettingsPresenter) :
    () -> UpdateProfileInteractor {

    /**
     * Nothing is cached: the client is read from the presenter and a new interactor is constructed
     * each time this runs.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): UpdateProfileInteractor {
        val ssoAuth2Client = presenter.ssoClient
        // Declared with no initializer. Kotlin's definite-assignment check accepts this because
        // every branch below either assigns it exactly once or, in else, throws.
        val interactor: BaseInteractorImpl
        val fieldValidator = ssoAuth2Client.fieldValidator

        // The subject is the fixed name of UpdateProfileInteractor, and each branch compares it
        // with the fully qualified name of one interactor interface. So the branch for
        // UpdateProfileInteractor is the one that produces the result.
        when (UpdateProfileInteractor::class.java.name) {
            RegistrationInteractor::class.java.name -> {
                interactor = RegistrationInteractorImpl(ssoAuth2Client)

            }
            AuthorizationInteractor::class.java.name -> {
                interactor = AuthorizationInteractorImpl(ssoAuth2Client, fieldValidator)

            }
            ProfileInteractor::class.java.name -> {
                interactor = ProfileInteractorImpl(ssoAuth2Client)

            }
            VerificationInteractor::class.java.name -> {
                interactor = VerificationInteractorImpl(ssoAuth2Client, fieldValidator)
            }
            // The Forgot, ChangePassword and CheckPassword branches get the IDENTITY gateway plus
            // newly created empty request objects. The ChangePhone, UpdateProfile and Attributes
            // branches get the RESOURCE gateway instead.
            ForgotGetInteractor::class.java.name -> {
                val data = ForgotGetRequest()

                val identity = ssoAuth2Client.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                interactor = ForgotGetInteractorImpl(ssoAuth2Client, data, fieldValidator, identity)
            }
            ForgotVerifyInteractor::class.java.name -> {

                val verifyData = ForgotSendRequest()
                val data = ForgotConfirmRequest()

                val identity = ssoAuth2Client.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                interactor = ForgotVerifyInteractorImpl(ssoAuth2Client, fieldValidator, verifyData, data, identity)
            }

            ForgotRecoverInteractor::class.java.name -> {
                val data = ForgotRecoverRequest()

                val identity = ssoAuth2Client.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                interactor = ForgotRecoverInteractorImpl(ssoAuth2Client, fieldValidator, data, identity)
            }
            ChangePhoneInteractor::class.java.name -> {
                val resource = ssoAuth2Client.gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE)
                interactor = ChangePhoneInteractorImpl(ssoAuth2Client, fieldValidator, resource)
            }

            // Builds the result from the client, its field validator and the RESOURCE gateway,
            // which is fetched from the gateway provider anew on each call.
            UpdateProfileInteractor::class.java.name -> {
                val resource = ssoAuth2Client.gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE)
                interactor = UpdateProfileInteractorImpl(ssoAuth2Client, fieldValidator, resource)
            }

            ChangePasswordInteractor::class.java.name -> {
                val identity = ssoAuth2Client.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                val data = ChangePasswordRequest()
                interactor = ChangePasswordInteractorImpl(ssoAuth2Client, fieldValidator, data, identity)
            }

            CheckPasswordInteractor::class.java.name -> {
                val identity = ssoAuth2Client.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                val data = CheckPasswordRequest()
                interactor = CheckPasswordInteractorImpl(ssoAuth2Client, fieldValidator, data, identity)
            }

            AttributesInteractor::class.java.name -> {
                val resource = ssoAuth2Client.gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE)
                interactor = AttributesInteractorImpl(ssoAuth2Client, resource)
            }
            else ->
                throw Exception()
        }
        // When no branch matches, a plain Exception has already been thrown before this line. The
        // cast to the interface is checked at runtime and throws ClassCastException if the built
        // object does not implement UpdateProfileInteractor.
        return interactor as UpdateProfileInteractor
    }


}
