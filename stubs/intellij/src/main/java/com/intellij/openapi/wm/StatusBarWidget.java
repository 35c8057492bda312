// Stand-in of the IntelliJ Platform: com.intellij.openapi.wm.StatusBarWidget.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;

public interface StatusBarWidget extends Disposable {
  String ID();

  @Override default void dispose() {}
}
