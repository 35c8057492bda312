// Stand-in of the IntelliJ Platform: com.intellij.openapi.actionSystem.DefaultActionGroup (a group holding a list of actions).
package com.intellij.openapi.actionSystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> children = new CopyOnWriteArrayList<>();

  public void add(AnAction action) { children.add(action); }

  public void remove(AnAction action) { children.remove(action); }

  @Override public AnAction[] getChildren(AnActionEvent e) { return children.toArray(new AnAction[0]); }
}
