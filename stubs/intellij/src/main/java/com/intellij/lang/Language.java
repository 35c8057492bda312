// Stand-in of the IntelliJ Platform: com.intellij.lang.Language.
package com.intellij.lang;

public abstract class Language {
  private final String id;

  /**
   * Unlike the platform's constructor, this one registers nothing, so two languages may share an
   * id.
   */
  protected Language(String id) { this.id = id; }

  public String getID() { return id; }

  public String getDisplayName() { return id; }

  @Override public String toString() { return "Language: " + id; }
}
