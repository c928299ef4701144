// Stand-in for the SSO core's profile part (profile cache, profile and name update): not the real client.
package com.altadex.ssoauth2core.profile

import android.os.Parcelable
import com.altadex.ssoauth2core.SSOClient
import com.altadex.ssoauth2core.common.BaseInteractorImpl
import com.altadex.ssoauth2core.common.SSOError
import com.altadex.ssoauth2core.common.SSOProfileCallBack
import com.altadex.ssoauth2core.common.SSOUpdateProfileCallBack
import com.altadex.ssoauth2core.common.fail
import com.altadex.ssoauth2core.dto.UserProfile
import com.altadex.ssoauth2core.rest.ApiGateway
import com.altadex.ssoauth2core.validator.FieldValidator
import kotlinx.android.parcel.Parcelize

class ProfileManager {
    /** The profile and token of the user who just signed in or up, until the account is set up. */
    val profileCache = ProfileCache()

    class ProfileCache {
        var userProfile: UserProfile? = null
        var token: String? = null

        fun clear() {
            userProfile = null
            token = null
        }
    }

    /** Whose profile a request is about: the cached sign-in or the current account. */
    @Parcelize
    enum class ProfileType : Parcelable {
        CASHED_PROFILE,
        CURRENT_ACTUAL_PROFILE
    }
}

interface ProfileInteractor {
    fun getProfile(reqCode: Int, callBack: SSOProfileCallBack)
}

class ProfileInteractorImpl(client: SSOClient) : BaseInteractorImpl(client), ProfileInteractor {
    override fun getProfile(reqCode: Int, callBack: SSOProfileCallBack) = send(callBack, reqCode) {
        val profile = client.user(ProfileManager.ProfileType.CURRENT_ACTUAL_PROFILE).profile()
        client.mLastCurrentUserProfile = profile
        callBack.onProfileSuccess(profile)
    }
}

interface UpdateProfileInteractor {
    /** [extra] is not kept: the library always passes null. */
    fun executeUpdateProfile(userName: String, extra: String?, reqCode: Int, callBack: SSOUpdateProfileCallBack)
}

class UpdateProfileInteractorImpl(client: SSOClient, private val fieldValidator: FieldValidator, private val gateway: ApiGateway) :
    BaseInteractorImpl(client), UpdateProfileInteractor {
    override fun executeUpdateProfile(userName: String, extra: String?, reqCode: Int, callBack: SSOUpdateProfileCallBack) =
        send(callBack, reqCode) {
            if (userName.isBlank()) fail(SSOError.INVALID_USERNAME)
            val user = client.user(ProfileManager.ProfileType.CURRENT_ACTUAL_PROFILE)
            user.name = userName
            client.mLastCurrentUserProfile = user.profile()
            client.updated(user)
            callBack.onUpdateSuccess()
        }
}
