// Stand-in of the maker's cage library: PSI of PMD pages, a string value in a page.
package com.ixtatra.cage.psi

import com.intellij.psi.PsiElement

interface PmdStr : PsiElement
