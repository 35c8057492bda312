// Stand-in of the maker's cage library: PSI of PMD pages, the name of a property of a page object.
package com.ixtatra.cage.psi

import com.intellij.psi.PsiElement

interface PmdPropName : PsiElement
