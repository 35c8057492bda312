// Stand-in of the maker's cage library: cage's own Guice injector.
package com.ixtatra.cage.module

import com.google.inject.Guice
import com.google.inject.Injector
import com.ixtatra.cage.BaseModule

object CageInjector {
    private val injector: Injector by lazy { Guice.createInjector(BaseModule()) }

    fun <T> getInstance(type: Class<T>): T = injector.getInstance(type)
}
