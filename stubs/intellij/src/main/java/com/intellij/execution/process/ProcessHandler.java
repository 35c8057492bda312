// Stand-in of the IntelliJ Platform: com.intellij.execution.process.ProcessHandler (events are held until startNotify, then delivered to listeners).
package com.intellij.execution.process;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProcessHandler {
  private final List<ProcessListener> listeners = new CopyOnWriteArrayList<>();
  private final List<Runnable> pending = new ArrayList<>();
  private boolean started;
  private volatile boolean terminated;

  public void addProcessListener(ProcessListener listener) {
    listeners.add(listener);
  }

  public void startNotify() {
    List<Runnable> events;
    synchronized (this) {
      started = true;
      events = new ArrayList<>(pending);
      pending.clear();
    }
    events.forEach(Runnable::run);
  }

  public void notifyTextAvailable(String text, ProcessOutputType outputType) {
    fire(() -> listeners.forEach(l -> l.onTextAvailable(text, outputType)));
  }

  public void destroyProcess() {
    destroyProcessImpl();
    // Reports termination with exit code 0 right after destroyProcessImpl, where in the platform
    // the subclass reports termination itself with the real exit code.
    notifyProcessTerminated(0);
  }

  protected abstract void destroyProcessImpl();

  protected void notifyProcessTerminated(int exitCode) {
    terminated = true;
    fire(() -> listeners.forEach(l -> l.processTerminated(exitCode)));
  }

  public boolean isProcessTerminated() {
    return terminated;
  }

  private void fire(Runnable event) {
    synchronized (this) {
      if (!started) {
        pending.add(event);
        return;
      }
    }
    event.run();
  }
}
