// Stand-in of the IntelliJ Platform: com.intellij.openapi.actionSystem.DataKey (a typed data-context key).
package com.intellij.openapi.actionSystem;

public final class DataKey<T> {
  private final String name;

  private DataKey(String name) { this.name = name; }

  /**
   * Makes a new key on each call; the platform reuses one key per name.
   */
  public static <T> DataKey<T> create(String name) { return new DataKey<>(name); }

  public String getName() { return name; }

  @SuppressWarnings("unchecked")
  public T getData(DataContext context) { return (T) context.getData(name); }

  @Override public String toString() { return name; }
}
