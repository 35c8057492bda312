// Stand-in of the IntelliJ Platform: com.intellij.ui.JBCardLayout (card layout with animated swipes; here the swipe shows the card at once).
package com.intellij.ui;

import java.awt.CardLayout;
import java.awt.Container;

public class JBCardLayout extends CardLayout {
  public enum SwipeDirection { FORWARD, BACKWARD, AUTO }

  public void swipe(Container parent, String name, SwipeDirection direction) {
    show(parent, name);
  }
}
