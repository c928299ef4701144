/*
 * Drives the sign-up screen: it shows or hides hints and errors on a SignUpView as the email,
 * phone, password and user name fields gain or lose focus, and it sends a registration request
 * through a lazily built interactor. provideInputs must run first, because it creates
 * phoneValidator, which phone focus handling and registration both read, and it wires the email,
 * phone and password inputs so the view is told when the submit button is ready. The presenter
 * passes itself as the SSORegistrationCallBack: on success it hands off to the flow controller, it
 * turns known errors into field errors, and it sends all other errors to the base presenter. The
 * last submitted values are stored so the retry action can send them again.
 */
package com.altadex.oauth2ui.signup

import am.altadex.resourcecore.ResourceProvider
import com.countryslib.PhoneInputLayout
import com.altadex.oauth2ui.aauthorization.AuthorizationFlow
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.TextValidatorBox
import com.altadex.oauth2ui.misc.PhoneInputValidator
import com.altadex.oauth2ui.style.SSOEditText
import com.altadex.ssoauth2core.authorization.AuthorizationInteractor
import com.altadex.ssoauth2core.authorization.AuthorizationInteractorImpl
import com.altadex.ssoauth2core.changePassword.ChangePasswordInteractor
import com.altadex.ssoauth2core.changePassword.ChangePasswordInteractorImpl
import com.altadex.ssoauth2core.changePhone.ChangePhoneInteractor
import com.altadex.ssoauth2core.changePhone.ChangePhoneInteractorImpl
import com.altadex.ssoauth2core.checkPassword.CheckPasswordInteractor
import com.altadex.ssoauth2core.checkPassword.CheckPasswordInteractorImpl
import com.altadex.ssoauth2core.common.BaseInteractorImpl
import com.altadex.ssoauth2core.common.SSOError
import com.altadex.ssoauth2core.common.SSORegistrationCallBack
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
import com.altadex.ssoauth2core.validator.Validator
import com.altadex.ssoauth2core.verification.VerificationInteractor
import com.altadex.ssoauth2core.verification.VerificationInteractorImpl

/**
 * Presenter of the sign-up screen: validates the inputs and starts the registration
 */

internal class SignUpPresenter : BasePresenter<AuthorizationFlow, SignUpView>(),
    SSORegistrationCallBack {
    /**
     * Set only in provideInputs; reading it earlier, from onPhoneFocusChanged or
     * startRegistrationAction, throws UninitializedPropertyAccessException.
     */
    private lateinit var phoneValidator: PhoneInputValidator

    /**
     * Built lazily on the first registration attempt, so ssoClient is not read while the
     * presenter is constructed.
     */
    private val mRegistrationInteractor: RegistrationInteractor by lazy {
        // get the client
        val client = ssoClient
        // Only some branches below use the field validator; the registration branch uses only the
        // client.
        val validator = client.fieldValidator
        // picks the implementation matching the requested interactor type
        val impl: BaseInteractorImpl = when (RegistrationInteractor::class.java.name) {
            RegistrationInteractor::class.java.name -> RegistrationInteractorImpl(client)
            AuthorizationInteractor::class.java.name -> AuthorizationInteractorImpl(
                client,
                validator
            )
            ProfileInteractor::class.java.name -> ProfileInteractorImpl(client)
            VerificationInteractor::class.java.name -> VerificationInteractorImpl(
                client,
                validator
            )
            // The forgot and password branches fetch the IDENTITY gateway, while change-phone,
            // update-profile and attributes use the RESOURCE gateway.
            ForgotGetInteractor::class.java.name -> {
                val apiGateway =
                    client.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                ForgotGetInteractorImpl(
                    client,
                    ForgotGetRequest(),
                    validator,
                    apiGateway
                )
            }
            ForgotVerifyInteractor::class.java.name -> {
                val httpConfirmRequest = ForgotConfirmRequest()
                val apiGateway =
                    client.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                ForgotVerifyInteractorImpl(
                    client,
                    validator,
                    ForgotSendRequest(),
                    httpConfirmRequest,
                    apiGateway
                )
            }
            ForgotRecoverInteractor::class.java.name -> {
                val apiGateway =
                    client.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                ForgotRecoverInteractorImpl(
                    client,
                    validator,
                    ForgotRecoverRequest(),
                    apiGateway
                )
            }
            ChangePhoneInteractor::class.java.name -> {
                val apiGateway =
                    client.gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE)
                ChangePhoneInteractorImpl(
                    client,
                    validator,
                    apiGateway
                )
            }
            UpdateProfileInteractor::class.java.name -> {
                val apiGateway =
                    client.gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE)
                UpdateProfileInteractorImpl(
                    client,
                    validator,
                    apiGateway
                )
            }
            ChangePasswordInteractor::class.java.name -> {
                val apiGateway =
                    client.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                ChangePasswordInteractorImpl(
                    client,
                    validator,
                    ChangePasswordRequest(),
                    apiGateway
                )
            }
            CheckPasswordInteractor::class.java.name -> {
                val apiGateway =
                    client.gatewayProvider.getApiGateway(GatewayProvider.Service.IDENTITY)
                CheckPasswordInteractorImpl(
                    client,
                    validator,
                    CheckPasswordRequest(),
                    apiGateway
                )
            }
            AttributesInteractor::class.java.name -> {
                val apiGateway =
                    client.gatewayProvider.getApiGateway(GatewayProvider.Service.RESOURCE)
                AttributesInteractorImpl(
                    client,
                    apiGateway
                )
            }
            else -> throw Exception()
        }
        // The cast throws ClassCastException if the chosen implementation does not implement
        // RegistrationInteractor.
        impl as RegistrationInteractor
    }


    /**
     * Both validators are read from ssoClient on first use, not when the presenter is built.
     */
    private val passwordValidator: Validator by lazy { ssoClient.fieldValidator.passwordValidator }
    private val emailValidator: Validator by lazy { ssoClient.fieldValidator.emailValidator }


    /**
     * Values from the last startRegistrationAction call; the empty defaults keep retry from doing
     * anything until a registration with a non-empty email and password has been attempted.
     */
    private var email: String = ""
    private var phone: String? = null
    private var userName: String = ""
    private var pass: String = ""


    /**
     * Resends the stored values, for example after a network failure; the stored phone goes
     * through the same filtering in startRegistrationAction again.
     */
    override fun onOopsRetryAction(requestCode: Int) {
        if (email.isNotEmpty() && pass.isNotEmpty()) startRegistrationAction(
            email, phone, pass, userName
        )
    }

    override fun onOopsClosedAction(requestCode: Int) {
        // do nothing
    }

    fun detectMandatoryFields() {
        // An asterisk marks the phone as mandatory only when the client requires phone
        // verification.
        if (ssoClient.hasPhoneVerification) {
            view?.setPhoneHint(ResourceProvider.getValue("input_mobile") + "*")
        } else {
            view?.setPhoneHint(ResourceProvider.getValue("input_mobile"))
        }
    }

    fun onEmailFocusChanged(email: String, hasFocus: Boolean) {
        // The error shows only when focus leaves a non-empty, invalid field; gaining focus or
        // leaving an empty field hides it, so clearing the field and tabbing away removes a stale
        // error.
        if (!hasFocus && email.isNotEmpty() && !emailValidator.isValid(email)) {
            view?.setEmailError("invalid_email_error")
        } else {
            view?.hideEmailError()
        }
    }


    fun onPhoneFocusChanged(phone: String, hasFocus: Boolean) {
        // Same rule as for email, but checked with phoneValidator, so provideInputs must have run.
        if (!hasFocus && phone.isNotEmpty() && !phoneValidator.isValid(phone)) {
            view?.setPhoneError("invalid_phone_error")
        } else {
            view?.hidePhoneError()
        }
    }

    fun onPasswordFocusChanged(password: String, hasFocus: Boolean) {
        // While focused, the field shows the format rules; on leaving, it shows nothing if empty
        // or valid, or an error hint if invalid.
        if (hasFocus) {
            view?.showPassDefaultHint("error_password_format")
        } else {
            if (password.isEmpty()) {
                view?.hidePasswordHint()
            } else {
                if (passwordValidator.isValid(password)) {
                    view?.hidePasswordHint()
                } else {
                    view?.showPassErrorHint("invalid_password_error")
                }
            }
        }

    }

    /**
     * The user name has no validator here, only a rules hint while focused; provideInputs leaves
     * it out of the button activators.
     */
    fun onUserNameFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            view?.setUserNameHint(ResourceProvider.getValue("rule_username"))
        } else {
            view?.hideUserNameHint()
        }
    }

    fun startRegistrationAction(
        email: String,
        phoneNumber: String?,
        password: String,
        name: String
    ) {
        // Stored before the request so onOopsRetryAction can repeat it.
        this.email = email
        userName = name
        pass = password

        // The phone is sent only when a number is given and the phone input reports that it has
        // input; otherwise the interactor gets null.
        this.phone = if (phoneNumber != null && phoneValidator.isExistInput()) phoneNumber else null
        // Passing this as the callback routes the outcome to onRegistrationSuccess or handleError.
        mRegistrationInteractor.startRegistrationAction(
            email = email,
            phoneNumber = this.phone,
            password = password,
            userName = name,
            callback = this
        )
    }

    fun onBannerAction() {
        flowController.onBannerAction()
    }

    /**
     * Continues the flow with the registered email and phone; the name parameter is not passed on.
     */
    override fun onRegistrationSuccess(
        email: String,
        phone: String?,
        name: String?
    ) {
        flowController.signedUpAction(email, phone)
    }

    override fun handleError(
        error: SSOError,
        reqCode: Int,
        message: String?
    ) {
        // Validation and already-registered errors become messages on the matching field; every
        // other SSOError falls through to BasePresenter's handling with the same code and message.
        when (error) {

            SSOError.INVALID_EMAIL -> view?.setEmailError("invalid_email_error")
            SSOError.INVALID_PHONE -> view?.setPhoneError("invalid_phone_error")
            SSOError.INVALID_PASSWORD -> view?.setPasswordError("invalid_password_error")
            SSOError.EMAIL_REGISTERED -> view?.setEmailError("email_already_registered_error")
            SSOError.PHONE_REGISTERED -> view?.setPhoneError("phone_number_already_registered_error")
            else -> super.handleError(error, reqCode, message)
        }
    }

    fun provideInputs(
        emailET: SSOEditText,
        phoneInputLayout: PhoneInputLayout,
        passwordET: SSOEditText
    ) {
        // Email and password reuse the client's validators, while phone gets a PhoneInputValidator
        // whose required flag follows hasPhoneVerification.
        val validator = ssoClient.fieldValidator
        val emailBox = TextValidatorBox(emailET, validator.emailValidator)
        val passBox = TextValidatorBox(passwordET, validator.passwordValidator)
        phoneValidator = PhoneInputValidator(phoneInputLayout, ssoClient.hasPhoneVerification)
        // Throws NullPointerException if the phone layout has no edit text.
        val phoneBox = TextValidatorBox(phoneInputLayout.editText!!, phoneValidator)
        val boxes = arrayOf(emailBox, phoneBox, passBox)
        // setupActivators receives the three boxes in email, phone, password order, and the lambda
        // passes each readiness value to the view's button.
        setupActivators(boxes) { view?.buttonIsReady(it) }
    }

    fun onPrivacyPolicyAction() {
        flowController.privacyPolicyAction()
    }

    fun onTermsAndConditionsAction() {
        flowController.termsAndConditionsAction()
    }

}
