// Stand-in for the SSO core's user-attributes part: not the real client. SSOClient's attribute tasks do the work.
package com.altadex.ssoauth2core.userAttributes

import com.altadex.ssoauth2core.SSOClient
import com.altadex.ssoauth2core.common.BaseInteractorImpl
import com.altadex.ssoauth2core.rest.ApiGateway

/** Who may read an attribute: only its owner, or any user. */
enum class ACCESS_TYPE { PRIVATE, PUBLIC }

interface AttributesInteractor

class AttributesInteractorImpl(client: SSOClient, private val gateway: ApiGateway) :
    BaseInteractorImpl(client), AttributesInteractor
