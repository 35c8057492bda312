// Stand-in of the IntelliJ Platform: com.intellij.ui.components.JBList.
package com.intellij.ui.components;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import java.util.Collection;

public class JBList<E> extends JList<E> {
  public JBList(Collection<? extends E> items) {
    DefaultListModel<E> model = new DefaultListModel<>();
    model.addAll(items);
    setModel(model);
  }
}
