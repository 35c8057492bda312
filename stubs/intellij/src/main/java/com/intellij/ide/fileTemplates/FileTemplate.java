// Stand-in of the IntelliJ Platform: com.intellij.ide.fileTemplates.FileTemplate (text with ${NAME}-style variables).
package com.intellij.ide.fileTemplates;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileTemplate {
  private static final Pattern VARIABLE = Pattern.compile("\\$\\{(\\w+)}|\\$(\\w+)");
  private final String name;
  private final String extension;
  private final String text;

  public FileTemplate(String name, String extension, String text) {
    this.name = name;
    this.extension = extension;
    this.text = text;
  }

  public String getName() { return name; }

  public String getExtension() { return extension; }

  /** The text with each known variable replaced; unknown ones are left as they are. */
  public String getText(Map<String, String> properties) {
    Matcher m = VARIABLE.matcher(text);
    StringBuilder out = new StringBuilder();
    while (m.find()) {
      String key = m.group(1) != null ? m.group(1) : m.group(2);
      m.appendReplacement(out, Matcher.quoteReplacement(properties.getOrDefault(key, m.group())));
    }
    m.appendTail(out);
    return out.toString();
  }
}
