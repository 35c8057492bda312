// Stand-in of the IntelliJ Platform: com.intellij.util.messages.MessageBus (application bus with project child buses;
// a message published on a bus reaches its subscribers and those of its child buses).
package com.intellij.util.messages;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBus {
  private final List<MessageBusConnection> connections = new CopyOnWriteArrayList<>();
  private final List<MessageBus> children = new CopyOnWriteArrayList<>();

  public MessageBus(MessageBus parent) { if (parent != null) parent.children.add(this); }

  public MessageBusConnection connect() {
    MessageBusConnection c = new MessageBusConnection(this);
    connections.add(c);
    return c;
  }

  void disconnect(MessageBusConnection c) { connections.remove(c); }

  @SuppressWarnings("unchecked")
  public <L> L syncPublisher(Topic<L> topic) {
    Class<L> type = topic.getListenerClass();
    return (L) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
      if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
      deliver(topic, method, args);
      return null;
    });
  }

  private void deliver(Topic<?> topic, java.lang.reflect.Method method, Object[] args) throws Throwable {
    for (MessageBusConnection c : connections)
      for (Object handler : c.handlers(topic)) {
        try {
          method.invoke(handler, args);
        } catch (InvocationTargetException e) {
          throw e.getCause();
        }
      }
    // Child buses always receive the message too, whereas IntelliJ does so only for topics whose
    // broadcast direction is TO_CHILDREN.
    for (MessageBus child : children) child.deliver(topic, method, args);
  }
}
