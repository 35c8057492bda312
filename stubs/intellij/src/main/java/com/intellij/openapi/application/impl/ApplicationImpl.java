// Stand-in of the IntelliJ Platform: the application (Swing EDT, one write lock, pooled threads, services, message bus).
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.Computable;
import com.intellij.util.messages.MessageBus;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;
import javax.swing.SwingUtilities;

public class ApplicationImpl implements Application {
  private final ReentrantLock lock = new ReentrantLock();
  private final MessageBus messageBus = new MessageBus(null);
  private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
  private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "ApplicationImpl pooled thread");
    t.setDaemon(true);
    return t;
  });

  @Override public void invokeLater(Runnable runnable) { SwingUtilities.invokeLater(runnable); }

  @Override public void invokeAndWait(Runnable runnable, ModalityState state) { invokeAndWait(runnable); }

  @Override public void invokeAndWait(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      SwingUtilities.invokeAndWait(runnable);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    } catch (InvocationTargetException e) {
      if (e.getCause() instanceof RuntimeException r) throw r;
      if (e.getCause() instanceof Error err) throw err;
      throw new RuntimeException(e.getCause());
    }
  }

  /**
   * Only a plain lock: no thread check and no read actions to wait for, unlike the platform, which
   * requires the write-intent thread.
   */
  @Override public <T> T runWriteAction(Computable<T> computation) {
    lock.lock();
    try {
      return computation.compute();
    } finally {
      lock.unlock();
    }
  }

  @Override public Future<?> executeOnPooledThread(Runnable action) { return pool.submit(action); }

  @Override public boolean isUnitTestMode() { return Boolean.getBoolean("idea.is.unit.test"); }

  @Override public boolean isHeadlessEnvironment() { return GraphicsEnvironment.isHeadless(); }

  @Override public MessageBus getMessageBus() { return messageBus; }

  @Override @SuppressWarnings("unchecked")
  public <T> T getService(Class<T> serviceClass) {
    Object service = services.get(serviceClass);
    // Throws for an unregistered class, where the platform's getService gives null.
    if (service == null) throw new IllegalStateException("No application service registered for " + serviceClass.getName());
    if (service instanceof Class<?> impl) {
      synchronized (services) {
        service = services.get(serviceClass);
        if (service instanceof Class<?>) {
          try {
            var ctor = impl.getDeclaredConstructor();
            ctor.setAccessible(true);
            service = ctor.newInstance();
          } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create service " + impl.getName(), e);
          }
          services.put(serviceClass, service);
        }
      }
    }
    return (T) service;
  }

  @Override public void registerService(Class<?> serviceClass, Object instanceOrImplementationClass) {
    services.put(serviceClass, instanceOrImplementationClass);
  }
}
