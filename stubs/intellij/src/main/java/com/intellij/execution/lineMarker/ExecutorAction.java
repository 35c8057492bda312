// Stand-in of the IntelliJ Platform: com.intellij.execution.lineMarker.ExecutorAction (runs the context element with an executor).
package com.intellij.execution.lineMarker;

import com.intellij.execution.Executor;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.RunConfigurationProducer;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.psi.PsiElement;

public class ExecutorAction extends AnAction {
  private final Executor executor;

  private ExecutorAction(Executor executor) {
    super(executor.getId());
    this.executor = executor;
  }

  /**
   * Ignores order and gives only a Run action, where the platform gives one action per registered
   * executor.
   */
  public static AnAction[] getActions(int order) {
    return new AnAction[]{new ExecutorAction(Executor.RUN)};
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    PsiElement element = e.getData(CommonDataKeys.PSI_ELEMENT);
    if (element == null) element = e.getData(CommonDataKeys.PSI_FILE);
    if (element == null) return;
    try {
      RunConfigurationProducer.run(new ConfigurationContext(element), executor);
    } catch (Exception ex) {
      System.out.println("[RUN] failed: " + ex);
    }
  }
}
