// Stand-in of the IntelliJ Platform: com.intellij.openapi.util.IconLoader (icons from class-path resources).
package com.intellij.openapi.util;

import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class IconLoader {
  private IconLoader() {}

  public static Icon getIcon(String path, Class<?> aClass) {
    URL url = aClass.getResource(path);
    if (url != null) return new ImageIcon(url);
    System.err.println("[IconLoader] icon not found: " + path);
    return new Icon() {
      public void paintIcon(Component c, Graphics g, int x, int y) {}
      public int getIconWidth() { return 16; }
      public int getIconHeight() { return 16; }
    };
  }
}
