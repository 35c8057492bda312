// Stand-in of the IntelliJ Platform: com.intellij.openapi.components.ServiceManager (application services).
package com.intellij.openapi.components;

import com.intellij.openapi.application.ApplicationManager;

public final class ServiceManager {
  private ServiceManager() {}

  public static <T> T getService(Class<T> serviceClass) { return ApplicationManager.getApplication().getService(serviceClass); }

  /** Registers an application service: an instance, or an implementation Class created on first use. */
  public static void registerService(Class<?> serviceClass, Object instanceOrImplementationClass) {
    ApplicationManager.getApplication().registerService(serviceClass, instanceOrImplementationClass);
  }
}
