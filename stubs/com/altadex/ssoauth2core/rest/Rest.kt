// Stand-in for the SSO core's REST gateways: not the real client; no network is used.
package com.altadex.ssoauth2core.rest

open class SSOHttpRequest

/** The service a request goes to. */
class ApiGateway(val service: GatewayProvider.Service)

class GatewayProvider {
    enum class Service { IDENTITY, RESOURCE }

    fun getApiGateway(service: Service) = ApiGateway(service)
}
