// Stand-in of the IntelliJ Platform: com.intellij.openapi.application.Application.
package com.intellij.openapi.application;

import com.intellij.openapi.util.Computable;
import com.intellij.util.messages.MessageBus;
import java.util.concurrent.Future;

public interface Application {
  void invokeLater(Runnable runnable);
  void invokeAndWait(Runnable runnable, ModalityState state);
  void invokeAndWait(Runnable runnable);
  <T> T runWriteAction(Computable<T> computation);
  Future<?> executeOnPooledThread(Runnable action);
  boolean isUnitTestMode();
  boolean isHeadlessEnvironment();
  MessageBus getMessageBus();
  <T> T getService(Class<T> serviceClass);
  /** Registers an application service: an instance, or a Class created lazily on first use. */
  void registerService(Class<?> serviceClass, Object instanceOrImplementationClass);
}
