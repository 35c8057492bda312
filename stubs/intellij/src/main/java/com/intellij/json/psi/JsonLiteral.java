// Stand-in of the IntelliJ Platform: com.intellij.json.psi.JsonLiteral (a string, number, boolean or null).
package com.intellij.json.psi;

public interface JsonLiteral extends JsonValue {
}
