// Stand-in of the IntelliJ Platform: com.intellij.ui.messages.ChooseDialog (message with an editable choice and custom buttons; the first button accepts).
package com.intellij.ui.messages;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;

public class ChooseDialog extends DialogWrapper {
  private final String message;
  private final Icon icon;
  private final String[] values;
  private final String[] buttonOptions;
  private final JComboBox<String> combo;

  public ChooseDialog(Project project, String message, String title, Icon icon, String[] values, String initialValue, String[] buttonOptions, int defaultButton) {
    super(project, false);
    this.message = message;
    this.icon = icon;
    this.values = values;
    this.buttonOptions = buttonOptions;
    combo = new JComboBox<>(values);
    combo.setEditable(true);
    combo.setSelectedItem(initialValue != null ? initialValue : values.length > 0 ? values[0] : "");
    setTitle(title);
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout(8, 8));
    panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    panel.add(new JLabel("<html>" + message.replace("\n", "<br>") + "</html>", icon, JLabel.LEFT), BorderLayout.NORTH);
    panel.add(combo, BorderLayout.CENTER);
    return panel;
  }

  @Override
  protected Action[] createActions() {
    Action[] actions = new Action[buttonOptions.length];
    for (int i = 0; i < buttonOptions.length; i++) {
      int code = i;
      actions[i] = i == 0 ? getOKAction() : new DialogWrapperAction(buttonOptions[i]) {
        @Override
        protected void doAction(ActionEvent e) { close(code); }
      };
    }
    if (actions.length > 0) actions[0].putValue(Action.NAME, buttonOptions[0]);
    return actions;
  }

  @Override
  protected String getTestDialogMessage() { return message; }

  @Override
  public void doCancelAction() { close(-1); }

  /** The typed or chosen text when the first button closed the dialog, else null. */
  public String getInputString() {
    if (getExitCode() != OK_EXIT_CODE) return null;
    Object item = combo.getEditor().getItem();
    return item == null ? null : item.toString();
  }

  /** Index of the chosen text among the values; -1 when it is none of them or the dialog was not accepted. */
  public int getSelectedIndex() {
    return Arrays.asList(values).indexOf(getInputString());
  }
}
