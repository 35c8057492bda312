// Stand-in of the IntelliJ Platform: com.intellij.openapi.application.ModalityState (Swing runs every posted task in order,
// so a state only names where a task was posted from).
package com.intellij.openapi.application;

import java.awt.Component;

public final class ModalityState {
  public static final ModalityState NON_MODAL = new ModalityState("NON_MODAL");
  private final String name;

  private ModalityState(String name) { this.name = name; }

  public static ModalityState defaultModalityState() { return NON_MODAL; }

  public static ModalityState stateForComponent(Component component) {
    return component == null ? NON_MODAL : new ModalityState("component " + component.getClass().getSimpleName());
  }

  @Override public String toString() { return name; }
}
