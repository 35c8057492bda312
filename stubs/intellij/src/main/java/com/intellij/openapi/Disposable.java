// Stand-in of the IntelliJ Platform: com.intellij.openapi.Disposable.
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}
