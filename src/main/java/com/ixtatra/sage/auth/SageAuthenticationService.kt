/*
 * Handles the browser redirect that ends an OAuth login, arriving as a GET request on the IDE's
 * built-in HTTP server. Query parameters are parsed and checked, and the authorization code is
 * exchanged for an access token, through a region's token route when a region name is present. A
 * successful token is stored, an HTML success page is sent back on the Netty channel, and
 * telemetry and user-profile data are fetched. Then the last focused project window is brought
 * forward and an IDE action chosen by the last URL path segment is queued. Failures send an HTML
 * failure page and record a metrics error.
 */
package com.ixtatra.sage.auth

import com.intellij.ide.DataManager
import com.intellij.ide.impl.ProjectUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import com.ixtatra.cage.AuthenticationNotifier
import com.ixtatra.cage.auth.AccessTokenFetcher
import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.cage.auth.AccessTokenResponse
import com.ixtatra.cage.auth.BaseUrlBuilder
import com.ixtatra.cage.auth.CodeVerifierGenerator
import com.ixtatra.cage.auth.JWTTokenDecoder
import com.ixtatra.cage.auth.OAuthHtmlResponseProvider
import com.ixtatra.cage.auth.Octopaas
import com.ixtatra.cage.auth.OctopaasOAuthDelegate
import com.ixtatra.cage.auth.OctopaasRegions
import com.ixtatra.cage.auth.RegionManager
import com.ixtatra.cage.auth.TokenScope
import com.ixtatra.cage.auth.UserProfileManager
import com.ixtatra.cage.project.getContextAsync
import com.ixtatra.cage.telemetry.MetricsService
import com.ixtatra.cage.telemetry.MetricsUrlBuilder
import com.ixtatra.cage.telemetry.TelemetryTokenManager
import com.ixtatra.cage.telemetry.TelemetryTokenResponse
import com.ixtatra.sage.actions.OpenInBrowserAction
import com.ixtatra.sage.actions.OpenTenantAction
import com.ixtatra.sage.actions.apphub.AppHubDeployAction
import com.ixtatra.sage.actions.apphub.AppHubFetchApplicationAction
import com.ixtatra.sage.actions.apphub.AppHubPushApplicationAction
import com.ixtatra.sage.actions.apphub.CompareWithAppHubAction
import com.ixtatra.sage.actions.apphub.CreateApplicationAction
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.sage.request.WcpCoreServiceProvider
import com.ixtatra.sage.request.getWithTimeout
import com.ixtatra.wcptools.auth.WcpAccessToken
import com.ixtatra.wcptools.auth.io.OctopaasRegion
import com.ixtatra.wcptools.auth.io.UserProfile
import com.ixtatra.wcptools.core.WcpException

import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.QueryStringDecoder

import java.net.URI

import javax.net.ssl.SSLHandshakeException

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.future.future

import org.jetbrains.ide.RestService
import org.jetbrains.io.Responses

/**
 * The metrics service comes from the platform service registry unless one is passed to the
 * constructor, and both success and failure paths use it.
 */
class SageAuthenticationService(private val metricsService: MetricsService = ServiceManager.getService(MetricsService::class.java)): RestService() {

    /**
     * Supplies the client ID for each auth type and the default token route used when no region is
     * named.
     */
    private val octopaas = SageInjector.getInstance(Octopaas::class.java)
    private val accessTokenFetcher: AccessTokenFetcher = AccessTokenFetcher()
    private val oAuthHtmlResponseProvider: OAuthHtmlResponseProvider = OAuthHtmlResponseProvider()

    /**
     * The action instances are created once with the service and reused for every redirect that
     * doAction dispatches to them.
     */
    private val appHubDeployAction: AppHubDeployAction = AppHubDeployAction()
    private val openInBrowserAction: OpenInBrowserAction = OpenInBrowserAction()
    private val compareWithAppHubAction: CompareWithAppHubAction = CompareWithAppHubAction()
    private val appHubPushAction: AppHubPushApplicationAction = AppHubPushApplicationAction()
    private val appHubFetchAction: AppHubFetchApplicationAction = AppHubFetchApplicationAction()
    /**
     * Starts an organisation session for the target project before each dispatched action runs.
     */
    private val orgSelector = SageInjector.getInstance(OrgSelector::class.java)
    private val sageLoginToTenantAction: SageLoginToTenantAction = SageLoginToTenantAction()
    private val openTenantAction = OpenTenantAction()
    private val createApplicationAction = CreateApplicationAction()
    /**
     * Provides the regions list URL and builds a token route from a region's fqdn.
     */
    private val baseUrlBuilder = SageInjector.getInstance(BaseUrlBuilder::class.java)

    /**
     * Each branch writes its own HTML page straight to the channel, so the returned empty string
     * carries no content. Requests without query parameters get the redirect page, invalid
     * handshakes get the failure page, and only valid handshakes lead to a token exchange.
     */
    override fun execute(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): String? {
        val requestUri: URI = URI(request.uri())
        val queryParams = OctopaasOAuthDelegate.parseQueryParams(request)

        if (queryParams.isNotEmpty()) {
            val isValidRequest: Boolean = OctopaasOAuthDelegate.isValidAccessTokenHandshake(queryParams)

            // The path segment is read before the exchange because it decides which client ID is
            // used and which action runs afterwards.
            if (isValidRequest) {
                val apiResourcePath = getApiResourcePath(requestUri)
                val authType = getAuthTypeForApiResourcePath(apiResourcePath)

                val regionName = OctopaasOAuthDelegate.extractRegionName(queryParams)
                // A region name in the query selects the regional exchange, which also checks the
                // token's region and updates the global region; without one, the default token
                // route is used.
                val accessTokenResponse: AccessTokenResponse = if(regionName != null) {
                    getRegionalAccessTokenByAuthCode(regionName,OctopaasOAuthDelegate.extractAuthCode(queryParams).toString(), authType)
                }
                else {
                    getAccessTokenByAuthCode(OctopaasOAuthDelegate.extractAuthCode(queryParams).toString(), authType)
                }

                handleAccessTokenResponse(accessTokenResponse, apiResourcePath, authType, context)
            } else {
                val channel = context.channel()
                createAndSendFailureResponse(channel)
            }
        }
        else {
            val channel = context.channel()
            createAndSendRedirectResponse(channel)
        }

        return ""
    }

    /**
     * Only "tenant", "open", "appView" and "noop" map to TENANT. Every other segment maps to
     * DEVSITE, including "deploy" and an empty segment.
     */
    private fun getAuthTypeForApiResourcePath(apiResourcePath: String): Octopaas.AuthType {
        return when (apiResourcePath) {
            "tenant" -> Octopaas.AuthType.TENANT
            "open" -> Octopaas.AuthType.TENANT
            "appView" -> Octopaas.AuthType.TENANT
            "noop" -> Octopaas.AuthType.TENANT
            else -> {Octopaas.AuthType.DEVSITE}
        }
    }

    /**
     * Only GET is accepted, matching the browser redirect that carries the code in the query
     * string.
     */
    override fun isMethodSupported(method: HttpMethod): Boolean {
        return HttpMethod.GET === method
    }

    /**
     * The built-in server uses this name to route requests to this service.
     */
    override fun getServiceName(): String {
        return "sage"
    }

    override fun isHostTrusted(request: FullHttpRequest, urlDecoder: QueryStringDecoder): Boolean {
        // Requests are accepted from any host
        return true
    }

    /**
     * Fetches the region list, picks the named region, exchanges the code at that region's token
     * route, and checks the token's scope. The global region changes only when every step
     * succeeds; each failure returns an unsuccessful response whose message becomes the failure
     * page text.
     */
    private fun getRegionalAccessTokenByAuthCode(regionName: String, authCode: String, authType: Octopaas.AuthType): AccessTokenResponse {
        val regionsUrl: String = baseUrlBuilder.wcpAuthRegionsUrl
        var regions: OctopaasRegions
        try {
            regions = accessTokenFetcher.getRegions(regionsUrl)
        } catch (ex: Exception) {
            // Only an SSL handshake failure found as the direct cause gets the proxy hint and
            // title; other exceptions pass on their own message.
            if (ex.cause is SSLHandshakeException) {
                return AccessTokenResponse(false, "", "Check your HTTP proxy settings to ensure they are configured correctly.", "SSL connection failed")
            }

            return AccessTokenResponse(false, "", ex.message)
        }

        // Uses an exact, case-sensitive match and keeps the first region with that name.
        val region: OctopaasRegion? = regions.data.firstOrNull { region -> region.name.equals(regionName) }

        if (region != null) {
            val clientId: String = octopaas.getClientId(authType)
            val codeVerifier: String? = CodeVerifierGenerator.getCodeVerifier()
            val tokenUrl: String = baseUrlBuilder.getRegionalTokenRoute(region.fqdn)
            val accessTokenResponse = accessTokenFetcher.getAccessTokenByAuthCode(authCode, codeVerifier, tokenUrl, clientId)
            val token = accessTokenResponse.token

            if (token != null) {
                val tokenScope: TokenScope = JWTTokenDecoder.getTokenScope(token)
                // Compares the fqdn inside the issued token with the chosen region's fqdn. On a
                // mismatch the token is dropped and no global state changes.
                if (region.fqdn == tokenScope.region_fqdn) {
                    // Update Regional Globals
                    RegionManager.setRegion(region)
                    // Runs after setRegion, so any services rebuilt after the reset work against
                    // the newly chosen region.
                    WcpCoreServiceProvider.resetServices()

                    return AccessTokenResponse(true, token, "")
                } else {
                    // The token was issued for a different region than the requested one
                    return AccessTokenResponse(false, "", "There was an issue logging in. Try again later.")
                }
            } else {
                return AccessTokenResponse(false, "", "There was an issue logging in. Try again later.")
            }
        } else {
            return AccessTokenResponse(false, "", "Unable to find an associated Extend region for your user.")
        }
    }

    /**
     * No region lookup or scope check happens here, so the fetcher's response is returned as it
     * is.
     */
    private fun getAccessTokenByAuthCode(authCode: String, authType: Octopaas.AuthType): AccessTokenResponse {
        val tokenURL: String = octopaas.getTokenRoute()
        val clientID: String = octopaas.getClientId(authType)
        val codeVerifier: String? = CodeVerifierGenerator.getCodeVerifier()

        return accessTokenFetcher.getAccessTokenByAuthCode(authCode, codeVerifier, tokenURL, clientID)
    }

    /**
     * Always reads the developer token, even after a tenant login. A telemetry token is stored
     * only when the response succeeds and both the token and its expiration time are present.
     * Otherwise the existing telemetry state is left unchanged.
     */
    private fun fetchTelemetryTokenWithOctopaasToken() {
        val octopaasToken: String = AccessTokenManager.getDeveloperAccessToken()
        val tokenScope: TokenScope = JWTTokenDecoder.getTokenScope(octopaasToken)

        // No telemetry token is fetched for Scylla regions
        if (!tokenScope.region.contains("scylla")) {
            val tokenURL: String = MetricsUrlBuilder.getTelemetryTokenUrl()
            val telemetryTokenResponse: TelemetryTokenResponse = accessTokenFetcher.getTelemetryToken(octopaasToken, tokenURL)
            val token = telemetryTokenResponse.token
            val expirationTime = telemetryTokenResponse.expirationTime


            if (telemetryTokenResponse.success && token != null && expirationTime != null) {
                TelemetryTokenManager.setToken(token, expirationTime)
            }
        }
    }

    /**
     * Starts the profile request as a coroutine future and blocks this thread until getWithTimeout
     * returns. Only WcpException is caught and recorded as an "ExtendLogin" error; other
     * exceptions go on to the caller.
     */
    private fun fetchUserProfileWithOctopaasToken() {
        try {
            val octopaasToken: WcpAccessToken = AccessTokenManager.getWcpAccessToken()
            val userProfileFuture = GlobalScope.future { WcpCoreServiceProvider.getUserService().getUserProfile(octopaasToken) }
            val user: UserProfile = getWithTimeout(userProfileFuture)
            UserProfileManager.setUserProfile(user)

        } catch ( e: WcpException) {
            metricsService.recordError("ExtendLogin", "MainMenu", e::class.java.name, e.message)
        }
    }

    /**
     * Clears the session before sending the page, so a failed login leaves no session behind. The
     * status is OK, and the failure shows only through the page type and the optional message and
     * title.
     */
    private fun createAndSendFailureResponse(
        channel: Channel,
        errorMessage: String = "",
        errorTitle: String ?= null
    ) {
        SessionProfileManager.resetSession()
        val status = HttpResponseStatus.OK
        val response = oAuthHtmlResponseProvider.createHtmlResponse(
            status,
            OAuthHtmlResponseProvider.ResponseType.SAGE_FAILURE,
            errorMessage, errorTitle
        )
        Responses.send(response, channel, true)
    }

    private fun createAndSendRedirectResponse(channel: Channel) {
        val status = HttpResponseStatus.OK
        val response = oAuthHtmlResponseProvider.createHtmlResponse(
            status,
            OAuthHtmlResponseProvider.ResponseType.SAGE_REDIRECT
        )
        Responses.send(response, channel, true)
    }


    /**
     * The success page is sent before the token is stored, so the browser gets its answer whether
     * or not the later steps succeed.
     */
    private fun setTokenAndRespondWithSuccess(
        accessToken: String,
        authType: Octopaas.AuthType,
        context: ChannelHandlerContext
    ) {
        val status = HttpResponseStatus.OK
        val response = oAuthHtmlResponseProvider.createHtmlResponse(
            status,
            OAuthHtmlResponseProvider.ResponseType.SAGE_SUCCESS
        )
        val channel = context.channel()
        Responses.send(response, channel, true)
        setAccessToken(authType, accessToken)
    }

    /**
     * Both auth types are covered, so each successful login writes exactly one of the two token
     * slots.
     */
    private fun setAccessToken(authType: Octopaas.AuthType, accessToken: String) {
        when (authType) {
            Octopaas.AuthType.DEVSITE -> AccessTokenManager.setDeveloperAccessToken(accessToken)
            Octopaas.AuthType.TENANT -> AccessTokenManager.setTenantAccessToken(accessToken)
        }
    }

    /**
     * URI.path excludes the query string, so the result is the final segment only. For example,
     * "/api/sage/deploy?code=x" gives "deploy". With a trailing slash the result is "", which maps
     * to DEVSITE, runs no action and uses the "Select a Company" title.
     */
    private fun getApiResourcePath(requestUri: URI): String {
        val path = requestUri.path
        val pathSegments = path.split("/")
        return pathSegments[pathSegments.size - 1]
    }

    /**
     * When no project is open or focused, no action is queued, but the token stays stored.
     */
    private fun focusWindowAndInvokeAction(apiResourcePath: String, authType: Octopaas.AuthType) {
        val project = getLastFocusedProject()

        if (project != null) {
            invokeActionForProject(project, apiResourcePath, authType)
        }
    }

    /**
     * There are three outcomes. A success with a token runs the full login sequence. An error
     * message is recorded and shown on the failure page. Otherwise a failure page without text is
     * sent.
     */
    private fun handleAccessTokenResponse(
        accessTokenResponse: AccessTokenResponse,
        apiResourcePath: String,
        authType: Octopaas.AuthType,
        context: ChannelHandlerContext
    ) {
        val token = accessTokenResponse.token
        val error = accessTokenResponse.error

        // The telemetry fetch relies on the token stored by setTokenAndRespondWithSuccess, and the
        // action is only queued here. Listeners may therefore be notified before the action runs.
        if (accessTokenResponse.success && token != null) {
            setTokenAndRespondWithSuccess(token, authType, context)
            fetchTelemetryTokenWithOctopaasToken()
            fetchUserProfileWithOctopaasToken()
            focusWindowAndInvokeAction(apiResourcePath, authType)
            notifyAuthListeners(authType)
        } else if (error != null) {
            if (authType == Octopaas.AuthType.TENANT) {
                metricsService.recordError("TenantLogin", "MainMenu", accessTokenResponse.errorTitle, error)
            } else {
                metricsService.recordError("ExtendLogin", "MainMenu", accessTokenResponse.errorTitle, error)
            }

            val channel = context.channel()
            createAndSendFailureResponse(channel, error, accessTokenResponse.errorTitle)
        } else {
            val channel = context.channel()
            createAndSendFailureResponse(channel)
        }
    }

    /**
     * Each auth type notifies its own group of listeners.
     */
    private fun notifyAuthListeners(authType: Octopaas.AuthType) {
        when (authType) {
            Octopaas.AuthType.DEVSITE -> {
                AuthenticationNotifier.notifyAppHubAuthenticationListeners()
            }
            Octopaas.AuthType.TENANT -> {
                AuthenticationNotifier.notifyTenantAuthenticationListeners()
            }
        }
    }

    /**
     * Delegates to the RestService helper, which can return null when no project is available.
     */
    fun getLastFocusedProject(): Project? {
        return getLastFocusedOrOpenedProject()
    }

    fun getApplication(): Application {
        return ApplicationManager.getApplication()
    }

    /**
     * Moves window focus and the action onto the application's UI thread through invokeLater, away
     * from the thread handling the HTTP request.
     */
    fun invokeActionForProject(
        project: Project, apiResourcePath: String, authType: Octopaas.AuthType
    ) {
        getApplication().invokeLater {
            ProjectUtil.focusProjectWindow(project, true)
            doAction(project, apiResourcePath, authType)
        }
    }

    /**
     * Opens the org session with a title taken from the path before building the event. The
     * focused data context is used when it can be obtained; an exception or a null result falls
     * back to the project's own context. Segments without a matching branch, such as "noop", only
     * open the org session.
     */
    fun doAction(project: Project, apiResourcePath: String, authType: Octopaas.AuthType) {
        val title = getActionTitle(apiResourcePath)
        orgSelector.instantiateOrgSession(project,title, ModalityState.defaultModalityState())

        val focusedDataContext = try {
            getContextAsync(DataManager.getInstance())
        } catch (ex: Exception) {
            SimpleDataContext.getProjectContext(project)
        }

        val dataContext = focusedDataContext ?: SimpleDataContext.getProjectContext(project)
        // The event place reflects the auth type. For example, "tenant" (TENANT) and "deploy"
        // (DEVSITE) run the same deploy action but with different places.
        val eventPlace = if(authType == Octopaas.AuthType.TENANT) "TenantRedirectedAction" else "RedirectedAction"
        val e =
            AnActionEvent.createFromDataContext(eventPlace, null, dataContext)
        when (apiResourcePath) {
            "deploy" -> appHubDeployAction.actionPerformed(e)
            "tenant" -> appHubDeployAction.actionPerformed(e)
            "save" -> appHubPushAction.actionPerformed(e)
            "fetch" -> appHubFetchAction.actionPerformed(e)
            "diff" -> compareWithAppHubAction.actionPerformed(e)
            "appView" -> openInBrowserAction.actionPerformed(e)
            "viewApp" -> openInBrowserAction.actionPerformed(e)
            "tenantlogin" -> sageLoginToTenantAction.actionPerformed(e)
            "openlogin" -> openTenantAction.actionPerformed(e)
            "open" -> openTenantAction.actionPerformed(e)
            "create" -> createApplicationAction.actionPerformed(e)
        }
    }



    /**
     * This mapping has no "tenantlogin" branch, so that segment gets the fallback title "Select a
     * Company" while still running the login-to-tenant action.
     */
    private fun getActionTitle(apiResourcePath: String): String {
        return when (apiResourcePath) {
            "deploy" -> "Deploy to tenant"
            "tenant" -> "Deploy to tenant"
            "save" -> "Upload to App Hub"
            "fetch" -> "Download from App Hub"
            "diff" -> "Compare with App Hub"
            "appView" -> "Open App in Browser"
            "viewApp" -> "Open App in Browser"
            "openlogin" -> "Open Tenant"
            "open" -> "Open Tenant"
            "create" -> "Create New App"
            else -> "Select a Company"
        }
    }
}
