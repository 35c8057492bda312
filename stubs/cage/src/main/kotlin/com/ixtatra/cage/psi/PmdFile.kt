// Stand-in of the maker's cage library: PSI of PMD pages, a .pmd page file.
package com.ixtatra.cage.psi

import com.intellij.psi.PsiFile

interface PmdFile : PsiFile
