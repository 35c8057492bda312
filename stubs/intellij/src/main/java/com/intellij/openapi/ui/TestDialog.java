// Stand-in of the IntelliJ Platform: com.intellij.openapi.ui.TestDialog (the answer a message dialog gives when none is shown).
package com.intellij.openapi.ui;

@FunctionalInterface
public interface TestDialog {
  TestDialog DEFAULT = message -> Messages.OK;
  TestDialog OK = message -> Messages.OK;
  TestDialog NO = message -> Messages.NO;

  /** The index of the button pressed for message (OK/YES = 0, NO = 1, CANCEL = 2, closed = -1). */
  int show(String message);
}
