// Stand-in of the maker's cage library: PKCE verifier (random) and its S256 challenge, kept for the code exchange.
package com.ixtatra.cage.auth

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64

object CodeVerifierGenerator {
    private val random = SecureRandom()
    private val encoder = Base64.getUrlEncoder().withoutPadding()

    @Volatile
    private var verifier: String? = null

    fun createCodeChallenge(): String {
        val newVerifier = randomToken()
        verifier = newVerifier
        return encoder.encodeToString(MessageDigest.getInstance("SHA-256").digest(newVerifier.toByteArray(Charsets.US_ASCII)))
    }

    fun getCodeVerifier(): String? = verifier

    fun randomToken(): String = encoder.encodeToString(ByteArray(32).also { random.nextBytes(it) })
}
