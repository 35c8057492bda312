// Stand-in of the IntelliJ Platform: com.intellij.util.Consumer.
package com.intellij.util;

@FunctionalInterface
public interface Consumer<T> {
  void consume(T t);
}
