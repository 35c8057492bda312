// Stand-in of the IntelliJ Platform: com.intellij.json.psi.JsonValue (any JSON value).
package com.intellij.json.psi;

import com.intellij.psi.PsiElement;

public interface JsonValue extends PsiElement {
}
