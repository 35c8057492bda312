// Stand-in of the IntelliJ Platform: com.intellij.openapi.ui.messages.MessageDialog (a message with one button per option;
// the exit code is the index of the button pressed, -1 when closed; a test answer is taken as that index).
package com.intellij.openapi.ui.messages;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MessageDialog extends DialogWrapper {
  private final String message;
  private final Icon icon;
  private final String[] options;

  /**
   * In this stub, parentComponent, defaultOptionIndex, focusedOptionIndex and doNotAskOption are
   * ignored. The platform's dialog uses them to mark the default and focused buttons and to add a
   * do-not-ask check box.
   */
  public MessageDialog(Project project, Component parentComponent, String message, String title, String[] options,
                       int defaultOptionIndex, int focusedOptionIndex, Icon icon, DoNotAskOption doNotAskOption, boolean canBeParent) {
    super(project, canBeParent);
    this.message = message;
    this.icon = icon;
    this.options = options;
    setTitle(title);
    init();
  }

  @Override protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout(10, 0));
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    if (icon != null) panel.add(new JLabel(icon), BorderLayout.WEST);
    panel.add(new JLabel("<html>" + message.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>"), BorderLayout.CENTER);
    return panel;
  }

  @Override protected Action[] createActions() {
    Action[] actions = new Action[options.length];
    for (int i = 0; i < options.length; i++) {
      int index = i;
      actions[i] = new DialogWrapperAction(options[i]) {
        @Override protected void doAction(ActionEvent e) { close(index); }
      };
    }
    return actions;
  }

  @Override public void doCancelAction() { close(-1); }

  @Override protected void answer(int code) { close(code); }

  @Override protected String getTestDialogMessage() { return message; }
}
