// Stand-in of the IntelliJ Platform: com.intellij.openapi.ui.DialogBuilder (a DialogWrapper assembled from parts).
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Action;
import javax.swing.JComponent;

public class DialogBuilder {
  private final List<Action> actions = new ArrayList<>();
  private JComponent center;
  private Runnable okOperation;
  private final DialogWrapper wrapper = new DialogWrapper((Project) null, true) {
    @Override protected JComponent createCenterPanel() { return center; }
    @Override protected Action[] createActions() { return actions.toArray(new Action[0]); }
    @Override protected void doOKAction() {
      if (okOperation != null) okOperation.run();
      else super.doOKAction();
    }
  };

  public DialogBuilder() {
    actions.add(wrapper.getOKAction());
    actions.add(wrapper.getCancelAction());
  }

  public DialogBuilder centerPanel(JComponent panel) {
    center = panel;
    return this;
  }

  public void setTitle(String title) { wrapper.setTitle(title); }

  public void removeAllActions() { actions.clear(); }

  public void addOkAction() { actions.add(wrapper.getOKAction()); }

  public void addCancelAction() { actions.add(wrapper.getCancelAction()); }

  /** Replaces what OK does; the operation closes the dialog itself. */
  public void setOkOperation(Runnable operation) { okOperation = operation; }

  public DialogWrapper getDialogWrapper() { return wrapper; }

  public int show() {
    wrapper.init();
    wrapper.show();
    return wrapper.getExitCode();
  }
}
