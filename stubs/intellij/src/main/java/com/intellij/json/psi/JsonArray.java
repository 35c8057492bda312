// Stand-in of the IntelliJ Platform: com.intellij.json.psi.JsonArray.
package com.intellij.json.psi;

public interface JsonArray extends JsonValue {
}
