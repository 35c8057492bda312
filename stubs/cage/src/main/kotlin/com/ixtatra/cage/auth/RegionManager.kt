// Stand-in of the maker's cage library: the signed-in user's region and the API host it implies.
package com.ixtatra.cage.auth

import com.ixtatra.wcptools.auth.io.OctopaasRegion

object RegionManager {
    @Volatile
    private var current: OctopaasRegion? = null

    val region: OctopaasRegion?
        get() = current

    fun setRegion(region: OctopaasRegion) {
        current = region
    }

    fun resetRegion() {
        current = null
    }

    fun getRegionalBasedApiHost(): String = current?.let { "http://" + it.fqdn } ?: CagePropertiesLoader.getWcpHost()
}
