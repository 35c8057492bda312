// Stand-in of the maker's cage library: environment flags derived from CagePropertiesLoader.
package com.ixtatra.cage.auth

import com.ixtatra.wcptools.core.config.WcpEnvironment

object CageEnvironment {
    @get:JvmName("isProdEnvironmentProperty")
    val isProdEnvironment: Boolean
        get() = isProdEnvironment()

    @get:JvmName("isNonProdEnvironmentProperty")
    val isNonProdEnvironment: Boolean
        get() = isNonProdEnvironment()

    fun isProdEnvironment(): Boolean = CagePropertiesLoader.getEnvironmentApiHost() == WcpEnvironment.PROD

    fun isNonProdEnvironment(): Boolean = !isProdEnvironment()
}
