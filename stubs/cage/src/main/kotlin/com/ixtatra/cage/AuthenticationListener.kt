// Stand-in of the maker's cage library: callback after a successful sign-in.
package com.ixtatra.cage

interface AuthenticationListener {
    fun onAuthSuccess()
}
