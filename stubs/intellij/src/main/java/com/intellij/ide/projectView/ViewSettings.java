// Stand-in of the IntelliJ Platform: com.intellij.ide.projectView.ViewSettings.
package com.intellij.ide.projectView;

public interface ViewSettings {
  ViewSettings DEFAULT = new ViewSettings() {};
}
