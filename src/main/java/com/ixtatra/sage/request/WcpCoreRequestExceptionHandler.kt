/*
 * Turns throwables raised by WCP calls into messages for the user. getApplicationExceptionMessage
 * looks through ExecutionException wrappers, maps unknown hosts and timeouts to fixed advice,
 * builds error text from WcpApiException fields and returns an empty string for null.
 * unwrapException removes only one ExecutionException layer.
 */
package com.ixtatra.sage.request

import com.ixtatra.cage.messages.Message
import com.ixtatra.wcptools.core.WcpApiException
import com.ixtatra.wcptools.core.WcpException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.ExecutionException

object WcpCoreRequestExceptionHandler {
    fun getApplicationExceptionMessage(e: Throwable?): String {
        return when (e) {
            is ExecutionException -> {
                // This recursion strips nested ExecutionExceptions until it reaches another type.
                // If a cause is null, the result is the empty string from the null branch.
                getApplicationExceptionMessage(e.cause)
            }
            is UnknownHostException -> {
                // The exception message is used as the host name in the template.
                val host = e.message
                Message.withArgs(
                    "Unable to locate remote server: {host}. Check proxy configuration and try again.",
                    host
                )
            }
            is SocketTimeoutException -> {
                "Request timed out. Check your connection and try again later."
            }
            is WcpException -> {
                if (e is WcpApiException) {
                    // API errors give the request id (or nothing), then a newline, then the
                    // advice, falling back to the response error text. For example, id "abc" and
                    // advice "Retry" give "abc\nRetry"; with no id, the text starts with the
                    // newline.
                    var errMessage = e.responseHeaderCommonRequestId ?: ""
                    errMessage += "\n"
                    errMessage += if(!e.userAdvice.isNullOrEmpty()) {
                        e.userAdvice
                    } else {
                        e.workdayApiErrorResponse.error
                    }
                    errMessage
                } else {
                    // Other WcpExceptions use non-empty advice first, then the exception message,
                    // and an empty string if both are missing.
                    if(!e.userAdvice.isNullOrEmpty()) {
                        e.userAdvice!!
                    } else {
                        e.message ?: ""
                    }
                }
            }
            null -> {
                ""
            }
            else -> {
                e.message ?: ""
            }
        }
    }

    /**
     * Removes exactly one ExecutionException layer and returns null if that wrapper has no cause.
     * All other throwables are returned unchanged.
     */
    fun unwrapException(e: Throwable): Throwable? {
        return when (e) {
            is ExecutionException -> {
                e.cause
            } else -> {
                e
            }
        }
    }
}
