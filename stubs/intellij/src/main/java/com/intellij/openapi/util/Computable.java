// Stand-in of the IntelliJ Platform: com.intellij.openapi.util.Computable.
package com.intellij.openapi.util;

@FunctionalInterface
public interface Computable<T> {
  T compute();
}
