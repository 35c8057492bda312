// Stand-in of the IntelliJ Platform: com.intellij.openapi.fileTypes.LanguageFileType.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;

public abstract class LanguageFileType implements FileType {
  private final Language language;

  protected LanguageFileType(Language language) { this.language = language; }

  public final Language getLanguage() { return language; }

  @Override public String toString() { return getName(); }
}
