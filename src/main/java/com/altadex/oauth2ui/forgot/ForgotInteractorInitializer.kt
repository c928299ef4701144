/*
 * Builds the forgot-password recovery interactor for RecoverPasswordPresenter, and acts as a
 * no-argument factory function that reads the presenter's SSO client when called. Inside
 * with(presenter.ssoClient) the client is the receiver, so the `this` handed to each
 * implementation is the client, and fieldValidator and gatewayProvider come from it. The when
 * compares a class name against known interactor interfaces. It creates the matching
 * implementation with its request objects and an identity or resource API gateway, then casts the
 * result to ForgotRecoverInteractor.
 */
package com.altadex.oauth2ui.forgot

import com.altadex.ssoauth2core.authorization.AuthorizationInteractor
import com.altadex.ssoauth2core.authorization.AuthorizationInteractorImpl
import com.altadex.ssoauth2core.changePassword.ChangePasswordInteractor
import com.altadex.ssoauth2core.changePassword.ChangePasswordInteractorImpl
import com.altadex.ssoauth2core.changePhone.ChangePhoneInteractor
import com.altadex.ssoauth2core.changePhone.ChangePhoneInteractorImpl
import com.altadex.ssoauth2core.checkPassword.CheckPasswordInteractor
import com.altadex.ssoauth2core.checkPassword.CheckPasswordInteractorImpl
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
 * Implementing the function type () -> ForgotRecoverInteractor lets callers get the interactor by
 * calling this object like a function; nothing is cached, so each call constructs a new instance.
 */
internal class ForgotInteractorInitializer(
        private val presenter: RecoverPasswordPresenter
) : () -> ForgotRecoverInteractor {

    override fun invoke(): ForgotRecoverInteractor {
        return with(presenter.ssoClient) {
            // Reads the client's validator once into a local so every branch below receives the
            // same reference.
            val fieldValidator = fieldValidator
            // Picks the implementation matching the requested interactor type
            when (ForgotRecoverInteractor::class.java.name) {
                // Registration and profile interactors take only the client; every other branch
                // also receives the validator, a gateway, or both.
                RegistrationInteractor::class.java.name -> RegistrationInteractorImpl(this)
                AuthorizationInteractor::class.java.name -> AuthorizationInteractorImpl(this, fieldValidator)
                ProfileInteractor::class.java.name -> ProfileInteractorImpl(this)
                VerificationInteractor::class.java.name -> VerificationInteractorImpl(this, fieldValidator)
                ForgotGetInteractor::class.java.name -> ForgotGetInteractorImpl(this, ForgotGetRequest(), fieldValidator, gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY))
                ForgotVerifyInteractor::class.java.name -> ForgotVerifyInteractorImpl(this, fieldValidator, ForgotSendRequest(), ForgotConfirmRequest(), gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY))
                // The when subject is ForgotRecoverInteractor's own class name, so this branch
                // matches and the recover implementation gets the client, validator, a fresh
                // ForgotRecoverRequest and the IDENTITY gateway.
                ForgotRecoverInteractor::class.java.name -> ForgotRecoverInteractorImpl(this, fieldValidator, ForgotRecoverRequest(), gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY))
                // Phone change, profile update and attributes go through the RESOURCE gateway,
                // while the forgot and password flows use IDENTITY.
                ChangePhoneInteractor::class.java.name -> ChangePhoneInteractorImpl(this, fieldValidator, gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE))
                UpdateProfileInteractor::class.java.name -> UpdateProfileInteractorImpl(this, fieldValidator, gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE))
                ChangePasswordInteractor::class.java.name -> ChangePasswordInteractorImpl(this, fieldValidator, ChangePasswordRequest(), gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY))
                CheckPasswordInteractor::class.java.name -> CheckPasswordInteractorImpl(this, fieldValidator, CheckPasswordRequest(), gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY))
                AttributesInteractor::class.java.name -> AttributesInteractorImpl(this, gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE))
                else -> {
                    // Reached when the name matches none of the listed interfaces; a plain
                    // Exception with no message propagates out of invoke.
                    throw Exception()
                }
            }
        } as ForgotRecoverInteractor
    }
}
