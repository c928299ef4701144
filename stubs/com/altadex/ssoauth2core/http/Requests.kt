// Stand-in for the SSO core's HTTP request types: not the real client; they carry nothing here.
package com.altadex.ssoauth2core.http

import com.altadex.ssoauth2core.rest.SSOHttpRequest

class ForgotGetRequest : SSOHttpRequest()
class ForgotSendRequest : SSOHttpRequest()
class ForgotConfirmRequest : SSOHttpRequest()
class ForgotRecoverRequest : SSOHttpRequest()
class ChangePasswordRequest : SSOHttpRequest()
class CheckPasswordRequest : SSOHttpRequest()
