// Stand-in of the IntelliJ Platform: com.intellij.openapi.ui.popup.JBPopupFactory (popups as Swing popup menus).
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class JBPopupFactory {
  public enum ActionSelectionAid { NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS }

  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public static JBPopupFactory getInstance() { return INSTANCE; }

  /** A popup listing the group's visible children (after update in context), disabled ones only when asked. */
  public ListPopup createActionGroupPopup(String title, ActionGroup group, DataContext context, ActionSelectionAid aid, boolean showDisabledActions) {
    // The selection aid is ignored here, so entries get no numbers, mnemonics or speed search as
    // in the platform's list popup. Entries with equal text merge into one, and the last action
    // wins.
    ActionManager manager = ActionManager.getInstance();
    Map<String, AnAction> items = new LinkedHashMap<>();
    Map<String, Boolean> enabled = new LinkedHashMap<>();
    for (AnAction action : manager.expand(group, context, ActionPlaces.POPUP, showDisabledActions)) {
      Presentation p = manager.update(action, context, ActionPlaces.POPUP).getPresentation();
      items.put(p.getText(), action);
      enabled.put(p.getText(), p.isEnabled());
    }
    return new ListPopup() {
      @Override public void showUnderneathOf(Component component) {
        JPopupMenu menu = new JPopupMenu(title);
        items.keySet().forEach(text -> {
          JMenuItem item = new JMenuItem(text);
          item.setEnabled(enabled.get(text));
          item.addActionListener(e -> select(text));
          menu.add(item);
        });
        menu.show(component, 0, component.getHeight());
      }

      @Override public List<String> getItemTexts() { return List.copyOf(items.keySet()); }

      @Override public boolean select(String itemText) {
        AnAction action = items.get(itemText);
        System.out.println("[POPUP] " + title + ": " + itemText);
        return action != null && manager.performAction(action, context, ActionPlaces.POPUP);
      }
    };
  }
}
