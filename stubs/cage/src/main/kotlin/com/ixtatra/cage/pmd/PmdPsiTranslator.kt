// Stand-in of the maker's cage library: com.ixtatra.cage.pmd.PmdPsiTranslator.
package com.ixtatra.cage.pmd

import com.ixtatra.cage.psi.PmdObject
import com.ixtatra.cage.psi.PmdPropName

object PmdPsiTranslator {
    /** The unquoted value of the object's own `"id"` property (a property's first child is its name, its last its value). */
    fun getObjectId(o: PmdObject): String? = o.children.firstOrNull { property ->
        (property.children.firstOrNull() as? PmdPropName)?.text?.removeSurrounding("\"") == "id"
    }?.children?.lastOrNull()?.text?.removeSurrounding("\"")
}
