// Stand-in of the IntelliJ Platform: com.intellij.openapi.ui.Messages (Swing message dialogs; when a test answer is set
// with setTestDialog/setTestInputDialog, or the environment is headless, the answer is used and nothing is shown).
package com.intellij.openapi.ui;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class Messages {
  public static final int OK = 0;
  public static final int YES = 0;
  public static final int NO = 1;
  public static final int CANCEL = 2;
  private static volatile TestDialog testDialog;
  private static volatile TestInputDialog testInputDialog;

  /** Sets the answer of the following message dialogs (null: show them); returns the previous one. */
  public static TestDialog setTestDialog(TestDialog dialog) {
    TestDialog old = testDialog;
    testDialog = dialog;
    return old;
  }

  /** Sets the answer of the following input and choose dialogs (null: show them); returns the previous one. */
  public static TestInputDialog setTestInputDialog(TestInputDialog dialog) {
    TestInputDialog old = testInputDialog;
    testInputDialog = dialog;
    return old;
  }

  /** The test answer to use instead of showing a dialog: the one set, or the default when headless; null = show. */
  static TestDialog testAnswer() {
    TestDialog t = testDialog;
    return t == null && ApplicationManager.getApplication().isHeadlessEnvironment() ? TestDialog.DEFAULT : t;
  }

  private static TestInputDialog testInputAnswer() {
    TestInputDialog t = testInputDialog;
    return t == null && ApplicationManager.getApplication().isHeadlessEnvironment() ? TestInputDialog.DEFAULT : t;
  }

  public static String getOkButton() { return "OK"; }
  public static String getCancelButton() { return "Cancel"; }

  static <T> T onEdt(Supplier<T> body) {
    AtomicReference<T> result = new AtomicReference<>();
    ApplicationManager.getApplication().invokeAndWait(() -> result.set(body.get()));
    return result.get();
  }

  private static void message(String message, String title, int type) {
    TestDialog t = testAnswer();
    if (t != null) {
      System.out.println("[DIALOG] " + title + ": " + message + " -> " + t.show(message));
      return;
    }
    onEdt(() -> {
      JOptionPane.showMessageDialog(null, message, title, type);
      return null;
    });
  }

  public static void showErrorDialog(String message, String title) { message(message, title, JOptionPane.ERROR_MESSAGE); }

  /** Asks for text; OK is accepted only when validator (if any) accepts the text. Null when cancelled. */
  public static String showInputDialog(Project project, String message, String title, Icon icon, String initialValue, InputValidator validator) {
    TestInputDialog t = testInputAnswer();
    if (t != null) {
      String answer = t.show(message);
      boolean valid = answer == null || validator == null || validator.checkInput(answer) && validator.canClose(answer);
      System.out.println("[INPUT] " + title + ": " + message + " -> " + answer + (valid ? "" : " (refused: " + errorText(validator, answer) + ")"));
      return valid ? answer : null;
    }
    return onEdt(() -> {
      String value = initialValue;
      while (true) {
        value = (String) JOptionPane.showInputDialog(null, message, title, JOptionPane.QUESTION_MESSAGE, icon, null, value);
        if (value == null || validator == null || validator.checkInput(value) && validator.canClose(value)) return value;
        JOptionPane.showMessageDialog(null, errorText(validator, value), title, JOptionPane.ERROR_MESSAGE);
      }
    });
  }

  private static String errorText(InputValidator validator, String value) {
    String text = validator instanceof InputValidatorEx ex ? ex.getErrorText(value) : null;
    return text != null ? text : "Invalid value: " + value;
  }

  /** An editable combo box of values; returns the chosen or typed text, null when cancelled. */
  public static String showEditableChooseDialog(String message, String title, Icon icon, String[] values, String initialValue, InputValidator validator) {
    TestInputDialog t = testInputAnswer();
    if (t != null) return showInputDialog(null, message, title, icon, initialValue, validator);
    return onEdt(() -> {
      JComboBox<String> box = new JComboBox<>(values);
      box.setEditable(true);
      box.setSelectedItem(initialValue);
      while (true) {
        int ok = JOptionPane.showConfirmDialog(null, new Object[]{message, box}, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, icon);
        String value = ok == JOptionPane.OK_OPTION && box.getSelectedItem() != null ? box.getSelectedItem().toString() : null;
        if (value == null || validator == null || validator.checkInput(value) && validator.canClose(value)) return value;
        JOptionPane.showMessageDialog(null, errorText(validator, value), title, JOptionPane.ERROR_MESSAGE);
      }
    });
  }
}
