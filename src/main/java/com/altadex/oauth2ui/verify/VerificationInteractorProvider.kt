/*
 * Builds the interactor behind the SMS verification screen from the presenter's SSO client. The
 * requested type name is compared against the Java class names of the known interactor interfaces,
 * and the matching branch builds that implementation. Implementations that talk to the backend get
 * a gateway from the client's gateway provider: IDENTITY for the forgot-password and password
 * flows, RESOURCE for phone, profile and attributes. Some branches also get fresh request objects.
 */
package com.altadex.oauth2ui.verify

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
import com.altadex.ssoauth2core.userAttributes.AttributesInteractor
import com.altadex.ssoauth2core.userAttributes.AttributesInteractorImpl
import com.altadex.ssoauth2core.verification.VerificationInteractor
import com.altadex.ssoauth2core.verification.VerificationInteractorImpl

/**
 * Creates the interactor implementation matching the requested interactor type name
 */
internal class VerificationInteractorProvider(private val presenter: SmsVerificationPresenter): (() -> VerificationInteractor) {

    /**
     * Because the class implements a function type, an instance can be handed over wherever a `()
     * -> VerificationInteractor` factory is expected. Each call builds a new interactor.
     */
    override fun invoke(): VerificationInteractor {

        // The client is read from the presenter when invoke runs, not when the provider is built,
        // so the presenter must already hold its client by then.
        val ssoClient = presenter.ssoClient
        val fieldValidator = ssoClient.fieldValidator

        // The name is fixed to the fully qualified name of VerificationInteractor. The string
        // comparisons below therefore select the VerificationInteractorImpl branch.
        val interactorName = VerificationInteractor::class.java.name

        // Declared as the shared base type so that every branch can assign its own implementation
        // to this one val. Each branch assigns it exactly once.
        val interactor: BaseInteractorImpl

        if (interactorName == RegistrationInteractor::class.java.name) {
            interactor = RegistrationInteractorImpl(ssoClient)
        } else if (interactorName == AuthorizationInteractor::class.java.name) {
            interactor = AuthorizationInteractorImpl(ssoClient, fieldValidator)
        } else if (interactorName == ProfileInteractor::class.java.name) {
            interactor = ProfileInteractorImpl(ssoClient)
        } else if (interactorName == VerificationInteractor::class.java.name) {
            interactor = VerificationInteractorImpl(ssoClient, fieldValidator)
        } else if (interactorName == ForgotGetInteractor::class.java.name) {
            // The forgot-password implementations each receive new request objects plus the
            // IDENTITY gateway, alongside the client and validator.
            interactor = ForgotGetInteractorImpl(
                ssoClient,
                ForgotGetRequest(),
                fieldValidator,
                ssoClient.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
            )
        } else if (interactorName == ForgotVerifyInteractor::class.java.name) {
            interactor = ForgotVerifyInteractorImpl(
                ssoClient,
                fieldValidator,
                ForgotSendRequest(),
                ForgotConfirmRequest(),
                ssoClient.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
            )
        } else if (interactorName == ForgotRecoverInteractor::class.java.name) {
            interactor = ForgotRecoverInteractorImpl(
                ssoClient, fieldValidator, ForgotRecoverRequest(),
                ssoClient.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
            )
        } else if (interactorName == ChangePhoneInteractor::class.java.name) {
            // The phone-change, profile-update and attributes implementations call the RESOURCE
            // gateway rather than IDENTITY.
            interactor =
                ChangePhoneInteractorImpl(ssoClient, fieldValidator, ssoClient.gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE))
        } else if (interactorName == UpdateProfileInteractor::class.java.name) {
            interactor =
                UpdateProfileInteractorImpl(ssoClient, fieldValidator, ssoClient.gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE))
        } else if (interactorName == ChangePasswordInteractor::class.java.name) {
            interactor = ChangePasswordInteractorImpl(
                ssoClient,
                fieldValidator, ChangePasswordRequest(), ssoClient.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
            )
        } else if (interactorName == CheckPasswordInteractor::class.java.name) {
            interactor = CheckPasswordInteractorImpl(
                ssoClient,
                fieldValidator, CheckPasswordRequest(), ssoClient.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
            )
        } else if (interactorName == AttributesInteractor::class.java.name) {
            interactor =
                AttributesInteractorImpl(ssoClient, ssoClient.gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE))
        } else {
            // A name that matches no branch ends here with a plain Exception that carries no
            // message.
            throw Exception()
        }

        // The `as` cast throws ClassCastException at runtime if the built instance does not
        // implement VerificationInteractor.
        return interactor as VerificationInteractor;

    }

}
