// Stand-in of the maker's cage library: holds the signed-in user's profile.
package com.ixtatra.cage.auth

import com.ixtatra.wcptools.auth.io.UserProfile

object UserProfileManager {
    @Volatile
    private var profile: UserProfile? = null

    fun setUserProfile(userProfile: UserProfile) {
        profile = userProfile
    }

    fun resetUserProfile() {
        profile = null
    }
}
