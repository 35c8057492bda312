// Stand-in of the IntelliJ Platform: com.intellij.openapi.actionSystem.ActionPlaces.
package com.intellij.openapi.actionSystem;

public final class ActionPlaces {
  public static final String MAIN_MENU = "MainMenu";
  public static final String PROJECT_VIEW_POPUP = "ProjectViewPopup";
  public static final String EDITOR_POPUP = "EditorPopup";
  public static final String POPUP = "popup";

  private ActionPlaces() {}
}
