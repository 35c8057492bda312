// Stand-in of the maker's cage library: PSI of PMD pages, a JSON object of a page (a tag when it has an "id").
package com.ixtatra.cage.psi

import com.intellij.psi.PsiElement

interface PmdObject : PsiElement
