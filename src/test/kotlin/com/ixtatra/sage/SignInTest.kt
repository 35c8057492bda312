/*
 * Signs in from nothing. The test clears the tokens, runs the login action and lets
 * SageTestHost.signIn do the browser part. It then checks that the developer token is not expired
 * and that the session picked the ixdev company.
 */
package com.ixtatra.sage

import com.ixtatra.cage.auth.AccessTokenManager
import com.ixtatra.sage.SageTestHost.run
import com.ixtatra.sage.auth.SessionProfileManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SignInTest {
    @Test
    fun `signing in through the browser stores the token and picks a company`() {
        // Evaluated before any action runs; its value is not used.
        SageTestHost.project
        AccessTokenManager.clearAllTokens()
        assertTrue(run("action sage.Login").contains("[ACTION] sage.Login"))
        SageTestHost.signIn()
        assertFalse(AccessTokenManager.isDeveloperAccessTokenExpired())
        assertEquals("ixdev", SessionProfileManager.getSession()?.organization?.shortId)
    }
}
