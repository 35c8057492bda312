// Stand-in of the maker's cage library: the HTML page answered to the browser on the sign-in callback.
package com.ixtatra.cage.auth

import io.netty.buffer.Unpooled
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpResponse
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpVersion

class OAuthHtmlResponseProvider {
    enum class ResponseType { SAGE_SUCCESS, SAGE_FAILURE, SAGE_REDIRECT }

    fun createHtmlResponse(status: HttpResponseStatus, type: ResponseType, errorMessage: String = "", errorTitle: String? = null): HttpResponse {
        val (title, body) = when (type) {
            ResponseType.SAGE_SUCCESS -> "Signed in" to "<p>You are signed in. You can close this page and return to the IDE.</p>"
            ResponseType.SAGE_FAILURE -> (errorTitle ?: "Sign-in failed") to
                "<p>Signing in failed.</p><p>${escape(errorMessage)}</p><p>Return to the IDE and try again.</p>"
            ResponseType.SAGE_REDIRECT -> "Signing in" to "<p>Completing the sign-in...</p><script>" +
                "if (location.hash.length > 1) location.replace(location.pathname + '?' + location.hash.substring(1));</script>"
        }
        val html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${escape(title)}</title></head>" +
            "<body><h1>${escape(title)}</h1>$body</body></html>"
        val content = Unpooled.copiedBuffer(html, Charsets.UTF_8)
        return DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, content).apply {
            headers().set(HttpHeaderNames.CONTENT_TYPE, "text/html; charset=UTF-8")
            headers().setInt(HttpHeaderNames.CONTENT_LENGTH, content.readableBytes())
        }
    }

    private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}
