// Stand-in of the IntelliJ Platform: com.intellij.refactoring.actions.RenameElementAction (Refactor > Rename, action id
// "RenameElement"): runs the first registered rename handler that is available on the data context.
package com.intellij.refactoring.actions;

import com.intellij.ide.TitledHandler;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.rename.RenameHandler;
import java.util.List;

public class RenameElementAction extends AnAction {
  private final List<RenameHandler> handlers;

  public RenameElementAction(List<RenameHandler> handlers) {
    super("Rename...");
    this.handlers = handlers;
  }

  private RenameHandler handler(AnActionEvent e) {
    for (RenameHandler h : handlers) if (h.isAvailableOnDataContext(e.getDataContext())) return h;
    return null;
  }

  @Override public void update(AnActionEvent e) {
    RenameHandler h = handler(e);
    e.getPresentation().setEnabledAndVisible(h != null);
    if (h instanceof TitledHandler titled) e.getPresentation().setText(titled.getActionTitle());
  }

  @Override public void actionPerformed(AnActionEvent e) {
    RenameHandler h = handler(e);
    // Always calls the element-array invoke with no elements, while IntelliJ calls the editor form
    // when an editor is present.
    if (h != null) h.invoke(e.getProject(), PsiElement.EMPTY_ARRAY, e.getDataContext());
  }
}
