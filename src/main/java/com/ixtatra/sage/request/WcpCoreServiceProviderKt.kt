package com.ixtatra.sage.request

import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

/**
 * This waits up to 310000 ms. A failed future rethrows its cause, while a timeout escapes as
 * TimeoutException.
 */
fun <T> getWithTimeout(future: CompletableFuture<T>): T {
    return try {
        future.get(WcpCoreServiceProvider.DEFAULT_WTC_TIMEOUT_MS, TimeUnit.MILLISECONDS)
    } catch (e: ExecutionException) {
        throw (e.cause ?: e)
    }
}
