// Stand-in of the IntelliJ Platform: com.intellij.openapi.ui.popup.ListPopup (a list of actions to pick one from).
package com.intellij.openapi.ui.popup;

import java.awt.Component;
import java.util.List;

public interface ListPopup {
  void showUnderneathOf(Component component);

  /** The texts of the entries, in order. */
  List<String> getItemTexts();

  /** Picks the entry with that text (performs its action); false when there is none. */
  boolean select(String itemText);
}
