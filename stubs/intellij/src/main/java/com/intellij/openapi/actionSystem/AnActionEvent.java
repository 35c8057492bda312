// Stand-in of the IntelliJ Platform: com.intellij.openapi.actionSystem.AnActionEvent.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public class AnActionEvent {
  private final DataContext dataContext;
  private final Presentation presentation;
  private final String place;

  /**
   * No input event, action manager or modifiers in this stub; the platform constructor takes all
   * three.
   */
  public AnActionEvent(DataContext dataContext, Presentation presentation, String place) {
    this.dataContext = dataContext;
    this.presentation = presentation;
    this.place = place;
  }

  public static AnActionEvent createFromDataContext(String place, Presentation presentation, DataContext dataContext) {
    return new AnActionEvent(dataContext, presentation != null ? presentation : new Presentation(), place);
  }

  /** An event whose presentation starts as a copy of the action's template presentation. */
  public static AnActionEvent createFromAnAction(AnAction action, String place, DataContext dataContext) {
    // The platform version also takes an input event before the place.
    return new AnActionEvent(dataContext, action.getTemplatePresentation().clone(), place);
  }

  public DataContext getDataContext() { return dataContext; }
  public Presentation getPresentation() { return presentation; }
  public String getPlace() { return place; }
  public Project getProject() { return dataContext.getData(CommonDataKeys.PROJECT); }
  public ActionManager getActionManager() { return ActionManager.getInstance(); }

  public <T> T getData(DataKey<T> key) { return dataContext.getData(key); }

  public <T> T getRequiredData(DataKey<T> key) {
    T data = dataContext.getData(key);
    if (data == null) throw new IllegalStateException("Missing required data " + key.getName() + " in " + place);
    return data;
  }
}
