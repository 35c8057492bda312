// Stand-in of the IntelliJ Platform: com.intellij.openapi.editor.ReadOnlyFragmentModificationException.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.TextRange;

/**
 * Keeps a TextRange, not the platform's RangeMarker.
 */
public class ReadOnlyFragmentModificationException extends RuntimeException {
  private final TextRange guardedBlock;

  public ReadOnlyFragmentModificationException(TextRange guardedBlock) {
    super("Attempt to modify the read-only fragment " + guardedBlock);
    this.guardedBlock = guardedBlock;
  }

  public TextRange getGuardedBlock() { return guardedBlock; }
}
