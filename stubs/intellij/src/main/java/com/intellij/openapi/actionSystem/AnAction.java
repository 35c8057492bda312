// Stand-in of the IntelliJ Platform: com.intellij.openapi.actionSystem.AnAction.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class AnAction {
  private final Presentation templatePresentation = new Presentation();

  public AnAction() {}

  public AnAction(String text) { this(text, null, null); }

  public AnAction(String text, String description, Icon icon) {
    templatePresentation.setText(text, false);
    templatePresentation.setDescription(description);
    templatePresentation.setIcon(icon);
  }

  public final Presentation getTemplatePresentation() { return templatePresentation; }

  /** Sets up the event's presentation before the action is shown or performed; the default leaves it alone. */
  public void update(AnActionEvent e) {}

  public abstract void actionPerformed(AnActionEvent e);

  @Override public String toString() { return getClass().getName() + "(" + templatePresentation.getText() + ")"; }
}
