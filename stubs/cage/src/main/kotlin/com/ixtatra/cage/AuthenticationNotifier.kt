// Stand-in of the maker's cage library: tells the registered listeners that a sign-in succeeded.
package com.ixtatra.cage

import java.util.concurrent.CopyOnWriteArrayList

object AuthenticationNotifier {
    private val appHubListeners = CopyOnWriteArrayList<AuthenticationListener>()
    private val tenantListeners = CopyOnWriteArrayList<AuthenticationListener>()

    fun addAppHubAuthenticationListener(listener: AuthenticationListener) {
        appHubListeners.addIfAbsent(listener)
    }

    fun removeAppHubAuthenticationListener(listener: AuthenticationListener) {
        appHubListeners.remove(listener)
    }

    fun notifyAppHubAuthenticationListeners() = notifyAll(appHubListeners)

    fun notifyTenantAuthenticationListeners() = notifyAll(tenantListeners)

    private fun notifyAll(listeners: List<AuthenticationListener>) {
        listeners.forEach { runCatching { it.onAuthSuccess() }.onFailure { e -> e.printStackTrace() } }
    }
}
