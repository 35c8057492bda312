// Stand-in of the maker's cage library: thrown when a request needs a sign-in first.
package com.ixtatra.cage.exceptions

class UnauthorizedRequestException(message: String) : RuntimeException(message)
