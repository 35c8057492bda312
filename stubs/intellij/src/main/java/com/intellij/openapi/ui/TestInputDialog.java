// Stand-in of the IntelliJ Platform: com.intellij.openapi.ui.TestInputDialog (the text an input dialog returns when none is shown).
package com.intellij.openapi.ui;

@FunctionalInterface
public interface TestInputDialog {
  TestInputDialog DEFAULT = message -> null;

  /** The text entered for message; null = cancelled. */
  String show(String message);
}
