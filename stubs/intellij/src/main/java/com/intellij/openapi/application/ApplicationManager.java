// Stand-in of the IntelliJ Platform: com.intellij.openapi.application.ApplicationManager.
package com.intellij.openapi.application;

import com.intellij.openapi.application.impl.ApplicationImpl;

public final class ApplicationManager {
  private static volatile Application application;

  private ApplicationManager() {}

  public static Application getApplication() {
    if (application == null) {
      synchronized (ApplicationManager.class) {
        // Created on first use; the platform returns null until an application has been set up.
        if (application == null) application = new ApplicationImpl();
      }
    }
    return application;
  }
}
