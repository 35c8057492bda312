// Stand-in of the IntelliJ Platform: com.intellij.json.psi.JsonFile.
package com.intellij.json.psi;

import com.intellij.psi.PsiFile;

public interface JsonFile extends PsiFile {
  JsonValue getTopLevelValue();
}
