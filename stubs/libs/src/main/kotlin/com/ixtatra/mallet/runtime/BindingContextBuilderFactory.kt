// Stand-in of the maker's mallet library: the binding-context builder factory bound for PMD expression evaluation.
package com.ixtatra.mallet.runtime

import com.ixtatra.wcpui.pmd.el.ContextModifierBuilderFactory

class BindingContextBuilderFactory : ContextModifierBuilderFactory
