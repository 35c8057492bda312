// Stand-in of the IntelliJ Platform: com.intellij.openapi.editor.actionSystem.EditorActionManager.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;

public class EditorActionManager {
  private static final EditorActionManager INSTANCE = new EditorActionManager();

  public static EditorActionManager getInstance() { return INSTANCE; }

  /** The handler is told of every refused edit of a guarded block in document. */
  public void setReadonlyFragmentModificationHandler(Document document, ReadonlyFragmentModificationHandler handler) {
    if (document instanceof DocumentImpl d) d.setReadonlyFragmentModificationHandler(handler);
  }
}
