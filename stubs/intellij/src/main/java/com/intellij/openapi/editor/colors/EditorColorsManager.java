// Stand-in of the IntelliJ Platform: com.intellij.openapi.editor.colors.EditorColorsManager (colours follow the look and feel).
package com.intellij.openapi.editor.colors;

import com.intellij.util.ui.UIUtil;
import java.awt.Color;
import javax.swing.UIManager;

public class EditorColorsManager {
  private static final EditorColorsManager INSTANCE = new EditorColorsManager();

  public static EditorColorsManager getInstance() { return INSTANCE; }

  /**
   * A new look-and-feel-based scheme each call, not the platform's stored scheme.
   */
  public Scheme getGlobalScheme() { return new Scheme(); }

  public static class Scheme {
    public Color getDefaultForeground() {
      Color c = UIManager.getColor("TextField.foreground");
      return c != null ? c : UIUtil.isUnderDarcula() ? new Color(0xBBBBBB) : Color.BLACK;
    }
  }
}
