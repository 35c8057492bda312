// Stand-in of the IntelliJ Platform: com.intellij.openapi.util.Condition.
package com.intellij.openapi.util;

@FunctionalInterface
public interface Condition<T> {
  boolean value(T t);
}
