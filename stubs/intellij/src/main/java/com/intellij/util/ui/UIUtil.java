// Stand-in of the IntelliJ Platform: com.intellij.util.ui.UIUtil.
package com.intellij.util.ui;

import javax.swing.UIManager;

public final class UIUtil {
  private UIUtil() {}

  /** True when the installed look and feel is a dark one (Darcula or any "Dark" theme). */
  public static boolean isUnderDarcula() {
    String name = UIManager.getLookAndFeel() == null ? "" : UIManager.getLookAndFeel().getName();
    return name.contains("Darcula") || name.contains("Dark");
  }
}
