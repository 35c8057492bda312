// Stand-in of the maker's cage library: cage's Guice module; cage's injectables are all built just in time.
package com.ixtatra.cage

import com.google.inject.AbstractModule

open class BaseModule : AbstractModule() {
    override fun configure() {}
}
