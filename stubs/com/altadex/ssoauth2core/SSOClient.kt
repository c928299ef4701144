// Stand-in for the SSO core's client of the sign-in service: not the real client. The service's
// users, tokens, codes and attributes live in memory here; no network is used.
package com.altadex.ssoauth2core

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.altadex.ssoauth2core.account.UserAccountItem
import com.altadex.ssoauth2core.account.UserAccountWorker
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
import com.altadex.ssoauth2core.common.SSOException
import com.altadex.ssoauth2core.common.SSOTask
import com.altadex.ssoauth2core.common.fail
import com.altadex.ssoauth2core.dto.UserProfile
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
import com.altadex.ssoauth2core.profile.ProfileManager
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
import com.altadex.ssoauth2core.validator.FieldValidator
import com.altadex.ssoauth2core.verification.VerificationInteractor
import com.altadex.ssoauth2core.verification.VerificationInteractorImpl
import java.util.UUID
import kotlin.random.Random

class SSOConfig(val resourceProviderUrl: String)

/** A user of the sign-in service. */
internal class User(val email: String, var phone: String?, var name: String?, var password: String) {
    var emailVerified = false
    var phoneVerified = false
    val attributes = mutableMapOf<String, Pair<String, ACCESS_TYPE>>()
    fun profile() = UserProfile(email, phone, name, emailVerified, phoneVerified)
}

class SSOClient(
    context: Context,
    val appId: String,
    val appName: String,
    resourceProviderUrl: String,
    val preventCloseable: Boolean,
    val hasPhoneVerification: Boolean
) {
    val ssoContext: Context = context
    val ssoConfig = SSOConfig(resourceProviderUrl)
    val fieldValidator = FieldValidator()
    val gatewayProvider = GatewayProvider()
    val profileManager = ProfileManager()
    val userAccountWorker = UserAccountWorker(this)
    var mLastCurrentUserProfile: UserProfile? = null
        internal set

    /** While false the service can't be reached: every request fails with NETWORK. */
    var serviceOn = true

    /** The last code sent to each email or phone, as the mail or SMS that carries it. */
    val sentCodes: Map<String, String> get() = service.sentCodes

    internal val handler = Handler(Looper.getMainLooper())
    internal val service = Service()

    inline fun <reified T> getInteractor(): T = interactorFor(T::class.java.name) as T

    /** Builds the interactor for an interface name as the library's factories do. */
    @PublishedApi
    internal fun interactorFor(name: String): BaseInteractorImpl = with(gatewayProvider) {
        when (name) {
            RegistrationInteractor::class.java.name -> RegistrationInteractorImpl(this@SSOClient)
            AuthorizationInteractor::class.java.name -> AuthorizationInteractorImpl(this@SSOClient, fieldValidator)
            ProfileInteractor::class.java.name -> ProfileInteractorImpl(this@SSOClient)
            VerificationInteractor::class.java.name -> VerificationInteractorImpl(this@SSOClient, fieldValidator)
            ForgotGetInteractor::class.java.name -> ForgotGetInteractorImpl(this@SSOClient, ForgotGetRequest(),
                fieldValidator, getApiGateway(GatewayProvider.Service.IDENTITY))
            ForgotVerifyInteractor::class.java.name -> ForgotVerifyInteractorImpl(this@SSOClient, fieldValidator,
                ForgotSendRequest(), ForgotConfirmRequest(), getApiGateway(GatewayProvider.Service.IDENTITY))
            ForgotRecoverInteractor::class.java.name -> ForgotRecoverInteractorImpl(this@SSOClient, fieldValidator,
                ForgotRecoverRequest(), getApiGateway(GatewayProvider.Service.IDENTITY))
            ChangePhoneInteractor::class.java.name -> ChangePhoneInteractorImpl(this@SSOClient, fieldValidator,
                getApiGateway(GatewayProvider.Service.RESOURCE))
            UpdateProfileInteractor::class.java.name -> UpdateProfileInteractorImpl(this@SSOClient, fieldValidator,
                getApiGateway(GatewayProvider.Service.RESOURCE))
            ChangePasswordInteractor::class.java.name -> ChangePasswordInteractorImpl(this@SSOClient, fieldValidator,
                ChangePasswordRequest(), getApiGateway(GatewayProvider.Service.IDENTITY))
            CheckPasswordInteractor::class.java.name -> CheckPasswordInteractorImpl(this@SSOClient, fieldValidator,
                CheckPasswordRequest(), getApiGateway(GatewayProvider.Service.IDENTITY))
            AttributesInteractor::class.java.name -> AttributesInteractorImpl(this@SSOClient,
                getApiGateway(GatewayProvider.Service.RESOURCE))
            else -> throw IllegalArgumentException(name)
        }
    }

    fun getApplicationVisibleAccounts(callBack: AllVisibleAccountsCallBack): SSOTask =
        task(callBack::onError, remote = false) {
            callBack.onSuccess(userAccountWorker.allAccounts.filter { it.isVisible }.map { UserAccountItem(it.email) })
        }.doIt()

    fun getCurrentAccount(callBack: CurrentAccountCallBack): SSOTask = task(callBack::onError, remote = false) {
        callBack.onSuccess(userAccountWorker.currentEmail?.let { UserAccountItem(it) })
    }.doIt()

    /** Signs the app out of the current account; the account stays on this device. */
    fun signOutTask(callBack: SignOutCallback?): SSOTask = task({ e, m -> callBack?.onError(e, m) }, remote = false) {
        userAccountWorker.signOut()
        callBack?.onSuccess()
    }.doIt()

    fun refreshToken(callBack: TokenCallBack): SSOTask = task(callBack::onError, remote = true) {
        val user = user(ProfileManager.ProfileType.CURRENT_ACTUAL_PROFILE)
        service.tokens.remove(userAccountWorker.accessToken)
        val token = service.issueToken(user)
        userAccountWorker.setToken(user.email, token)
        callBack.onSuccess(token)
    }.doIt()

    fun getCurrentToken(callBack: TokenCallBack): SSOTask = task(callBack::onError, remote = false) {
        callBack.onSuccess(userAccountWorker.accessToken ?: fail(SSOError.INVALID_TOKEN))
    }.doIt()

    fun getSaveAttributeTask(key: String, value: String, accessType: ACCESS_TYPE,
                             callBack: UpdateAttributeTaskCallBack): SSOTask = task(callBack::onError, remote = true) {
        user(ProfileManager.ProfileType.CURRENT_ACTUAL_PROFILE).attributes[key] = value to accessType
        callBack.onSuccess()
    }

    /** A null email reads the current user's own attributes; another user's shows only public ones. */
    fun getAttributeTask(email: String?, searchQueryKey: String?, callBack: GetAttributesTaskCallBack): SSOTask =
        task(callBack::onError, remote = true) {
            val me = user(ProfileManager.ProfileType.CURRENT_ACTUAL_PROFILE)
            val owner = if (email == null) me else service.find(email) ?: fail(SSOError.INVALID_USER)
            callBack.onSuccess(owner.attributes
                .filter { (key, v) -> (searchQueryKey == null || key == searchQueryKey) && (owner == me || v.second == ACCESS_TYPE.PUBLIC) }
                .mapValues { it.value.first })
        }

    fun deleteAttributeTask(key: String, callBack: UpdateAttributeTaskCallBack): SSOTask =
        task(callBack::onError, remote = true) {
            user(ProfileManager.ProfileType.CURRENT_ACTUAL_PROFILE).attributes.remove(key)
            callBack.onSuccess()
        }

    /** A task that, once started, answers on the main thread after doIt returned. */
    private fun task(onError: (SSOError, String?) -> Unit, remote: Boolean, work: () -> Unit) = object : SSOTask {
        override fun doIt(): SSOTask {
            handler.post {
                try {
                    if (remote) checkOnline()
                    work()
                } catch (e: SSOException) {
                    onError(e.error, e.message)
                }
            }
            return this
        }
    }

    internal fun checkOnline() {
        if (!serviceOn) fail(SSOError.NETWORK)
    }

    /**
     * The user the token of the given profile belongs to: the cached sign-in, or for the actual profile the
     * session's user now (a sign-in still in progress, else the current account).
     */
    internal fun user(type: ProfileManager.ProfileType): User = service.tokens[
            if (type == ProfileManager.ProfileType.CASHED_PROFILE) profileManager.profileCache.token
            else profileManager.profileCache.token ?: userAccountWorker.accessToken] ?: fail(SSOError.INVALID_TOKEN)

    /** Brings the profiles held on this side up to date with the user's record. */
    internal fun updated(user: User) {
        val profile = user.profile()
        profileManager.profileCache.apply { if (userProfile?.email == user.email) userProfile = profile }
        if (mLastCurrentUserProfile?.email == user.email) mLastCurrentUserProfile = profile
        userAccountWorker.rename(user.email, user.name)
    }

    /** The sign-in service's side: its users, tokens and the codes it sent. */
    internal inner class Service {
        private inner class Code(val user: User, val to: String, val code: String, val forgot: Boolean)

        val users = mutableListOf<User>()
        val tokens = mutableMapOf<String?, User>()
        val forgotTokens = mutableMapOf<String, User>()
        val sentCodes = mutableMapOf<String, String>()
        private val codes = mutableMapOf<String, Code>()

        /** "+374" and 8 digits and "0" and 8 digits are one number. */
        fun samePhone(a: String?, b: String) = a != null && a.takeLast(8) == b.takeLast(8) &&
                fieldValidator.phoneValidator.isValid(a) && fieldValidator.phoneValidator.isValid(b)

        fun find(login: String) = users.find { it.email.equals(login, true) || samePhone(it.phone, login) }

        fun issueToken(user: User) = UUID.randomUUID().toString().also { tokens[it] = user }

        /** Sends a 6-digit code to [to] and returns its verification id. */
        fun sendCode(user: User, to: String, forgot: Boolean): String {
            val code = Random.nextInt(1_000_000).toString().padStart(6, '0')
            sentCodes[to] = code
            return UUID.randomUUID().toString().also { codes[it] = Code(user, to, code, forgot) }
        }

        /** Checks a code against its vid and marks its address verified; a forgot-password code gives a forgot token. */
        fun confirm(code: String, vid: String): String? {
            val sent = codes[vid]?.takeIf { it.code == code } ?: fail(SSOError.INVALID_CODE)
            codes.remove(vid)
            if (sent.to == sent.user.email) sent.user.emailVerified = true
            else if (sent.to == sent.user.phone) sent.user.phoneVerified = true
            updated(sent.user)
            return if (sent.forgot) UUID.randomUUID().toString().also { forgotTokens[it] = sent.user } else null
        }
    }
}
