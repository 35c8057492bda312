// Stand-in of the maker's cage library: the language of .script files.
package com.ixtatra.cage

import com.intellij.lang.Language

object WelLanguage : Language("WEL")
