// Stand-in of the IntelliJ Platform: com.intellij.openapi.editor.actionSystem.ReadonlyFragmentModificationHandler.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.editor.ReadOnlyFragmentModificationException;

@FunctionalInterface
public interface ReadonlyFragmentModificationHandler {
  void handle(ReadOnlyFragmentModificationException e);
}
