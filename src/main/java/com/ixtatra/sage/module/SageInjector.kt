/*
 * Builds one Guice injector from SageModule when the object is first used, and serves every lookup
 * from it.
 */
package com.ixtatra.sage.module

import com.google.inject.Guice

object SageInjector {
    private val injector = Guice.createInjector(SageModule())

    fun <T> getInstance(type: Class<T>): T {
        return injector.getInstance(type)
    }
}
