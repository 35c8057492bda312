// Stand-in of the IntelliJ Platform: com.intellij.execution.configurations.JavaParameters.
package com.intellij.execution.configurations;

public class JavaParameters {
  private Object jdk;

  public Object getJdk() { return jdk; }

  public void setJdk(Object jdk) { this.jdk = jdk; }
}
