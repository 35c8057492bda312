// Stand-in of the IntelliJ Platform: com.intellij.json.psi.JsonProperty ("name": value).
package com.intellij.json.psi;

import com.intellij.psi.PsiElement;

public interface JsonProperty extends PsiElement {
  /** The unquoted name. */
  String getName();

  /** The name as written, quotes included. */
  JsonValue getNameElement();

  JsonValue getValue();
}
