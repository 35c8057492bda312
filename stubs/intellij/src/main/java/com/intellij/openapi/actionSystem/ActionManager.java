// Stand-in of the IntelliJ Platform: com.intellij.openapi.actionSystem.ActionManager (actions by id; performs them).
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActionManager {
  private static final ActionManager INSTANCE = new ActionManager();
  private final Map<String, AnAction> actions = new LinkedHashMap<>();
  private final Map<AnAction, String> ids = new IdentityHashMap<>();

  public static ActionManager getInstance() { return INSTANCE; }

  public synchronized void registerAction(String id, AnAction action) {
    AnAction old = actions.put(id, action);
    if (old != null) ids.remove(old);
    ids.put(action, id);
  }

  public synchronized AnAction getAction(String id) { return actions.get(id); }

  public synchronized String getId(AnAction action) { return ids.get(action); }

  /** Creates the event for the action in place, with a copy of its template presentation, and calls update. */
  public AnActionEvent update(AnAction action, DataContext context, String place) {
    AnActionEvent e = AnActionEvent.createFromAnAction(action, place, context);
    action.update(e);
    return e;
  }

  /** Updates the action and performs it when its presentation is enabled and visible; true when it was performed. */
  public boolean performAction(AnAction action, DataContext context, String place) {
    AnActionEvent e = update(action, context, place);
    if (!e.getPresentation().isEnabledAndVisible()) return false;
    action.actionPerformed(e);
    return true;
  }

  public boolean performAction(String id, DataContext context, String place) {
    AnAction action = getAction(id);
    if (action == null) throw new IllegalArgumentException("No action registered with id " + id);
    return performAction(action, context, place);
  }

  /** The visible children of a group after update, non-popup subgroups flattened in; disabled ones only when asked. */
  public List<AnAction> expand(ActionGroup group, DataContext context, String place, boolean withDisabled) {
    List<AnAction> result = new ArrayList<>();
    for (AnAction child : group.getChildren(AnActionEvent.createFromAnAction(group, place, context))) {
      if (child == null) continue;
      Presentation p = update(child, context, place).getPresentation();
      if (!p.isVisible() || !p.isEnabled() && !withDisabled) continue;
      if (child instanceof ActionGroup g && !g.isPopup()) result.addAll(expand(g, context, place, withDisabled));
      else result.add(child);
    }
    return result;
  }
}
