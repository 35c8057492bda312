// Stand-in of the IntelliJ Platform: com.intellij.openapi.util.BuildNumber ("IC-233.11799.30": product code and numbers).
package com.intellij.openapi.util;

import java.util.Arrays;

public final class BuildNumber {
  private final String productCode;
  private final int[] components;

  public BuildNumber(String productCode, int... components) { this.productCode = productCode; this.components = components; }

  public static BuildNumber fromString(String text) {
    String s = text.trim();
    int dash = s.indexOf('-');
    String code = dash < 0 ? "" : s.substring(0, dash);
    String[] parts = s.substring(dash + 1).split("\\.");
    int[] numbers = new int[parts.length];
    for (int i = 0; i < parts.length; i++) numbers[i] = parts[i].equals("SNAPSHOT") ? Integer.MAX_VALUE : Integer.parseInt(parts[i]);
    return new BuildNumber(code, numbers);
  }

  public int[] getComponents() { return components.clone(); }

  /**
   * A SNAPSHOT component prints as its number, 2147483647, in this stub, while the platform prints
   * SNAPSHOT back.
   */
  @Override public String toString() {
    StringBuilder sb = new StringBuilder(productCode.isEmpty() ? "" : productCode + "-");
    Arrays.stream(components).forEach(c -> sb.append(c).append('.'));
    return sb.substring(0, sb.length() - 1);
  }
}
