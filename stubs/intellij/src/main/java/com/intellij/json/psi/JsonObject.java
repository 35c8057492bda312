// Stand-in of the IntelliJ Platform: com.intellij.json.psi.JsonObject.
package com.intellij.json.psi;

import java.util.List;

public interface JsonObject extends JsonValue {
  List<JsonProperty> getPropertyList();

  /** The first property with that name, or null. */
  JsonProperty findProperty(String name);
}
