// Stand-in of the IntelliJ Platform: com.intellij.ide.TitledHandler.
package com.intellij.ide;

public interface TitledHandler {
  String getActionTitle();
}
