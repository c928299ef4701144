// Stand-in for the SSO core's user profile: not the real client.
package com.altadex.ssoauth2core.dto

data class UserProfile(
    val email: String,
    val phone: String?,
    val name: String?,
    val isEmailVerified: Boolean,
    val isPhoneVerified: Boolean
)
