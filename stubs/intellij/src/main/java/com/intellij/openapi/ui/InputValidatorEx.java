// Stand-in of the IntelliJ Platform: com.intellij.openapi.ui.InputValidatorEx (a validator that explains why input is refused).
package com.intellij.openapi.ui;

public interface InputValidatorEx extends InputValidator {
  String getErrorText(String inputString);
}
