// Stand-in of the maker's wcpui library: the injection key for PMD expression binding-context builders.
package com.ixtatra.wcpui.pmd.el

interface ContextModifierBuilderFactory
