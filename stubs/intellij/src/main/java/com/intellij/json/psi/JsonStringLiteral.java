// Stand-in of the IntelliJ Platform: com.intellij.json.psi.JsonStringLiteral.
package com.intellij.json.psi;

public interface JsonStringLiteral extends JsonLiteral {
  /** The content with quotes removed and escapes decoded. */
  String getValue();
}
