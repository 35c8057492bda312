// Stand-in of the maker's cage library: the body of the regions route.
package com.ixtatra.cage.auth

import com.ixtatra.wcptools.auth.io.OctopaasRegion

data class OctopaasRegions(val data: List<OctopaasRegion> = emptyList())
