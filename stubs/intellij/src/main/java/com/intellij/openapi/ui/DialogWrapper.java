// Stand-in of the IntelliJ Platform: com.intellij.openapi.ui.DialogWrapper (a modal JDialog with a center panel and a
// row of action buttons). When a test answer is set (Messages.setTestDialog) or the environment is headless, show()
// displays nothing: an OK answer presses OK (repeatedly, as a wizard needs, until the dialog closes; before each press
// queued input answers act on the content, see ScriptedInput), any other answer
// becomes the exit code.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;

  public enum IdeModalityType { IDE, PROJECT, MODELESS }

  /** Every dialog shown, in order, for a test to look at its content. */
  public static final java.util.List<DialogWrapper> SHOWN = new java.util.concurrent.CopyOnWriteArrayList<>();

  public interface DoNotAskOption {}

  private final JPanel contentPanel = new JPanel(new BorderLayout());
  private final Map<Action, JButton> buttons = new LinkedHashMap<>();
  private final Action okAction = new DialogWrapperAction("OK") {
    @Override protected void doAction(ActionEvent e) { doOKAction(); }
  };
  private final Action cancelAction = new DialogWrapperAction("Cancel") {
    @Override protected void doAction(ActionEvent e) { doCancelAction(); }
  };
  private String title = "";
  private JDialog dialog;
  private JComponent centerPanel;
  private volatile int exitCode = CANCEL_EXIT_CODE;
  private volatile boolean closed;

  protected DialogWrapper(Project project) { this(project, true); }

  protected DialogWrapper(Project project, boolean canBeParent) {}

  protected DialogWrapper(Project project, boolean canBeParent, IdeModalityType modalityType) { this(project, canBeParent); }

  protected DialogWrapper(boolean canBeParent) { this(null, canBeParent); }

  /** Builds the content: the center panel above a row with one button per action of createActions(). */
  protected void init() {
    contentPanel.removeAll();
    buttons.clear();
    JComponent center = createCenterPanel();
    centerPanel = center;
    if (center != null) contentPanel.add(center, BorderLayout.CENTER);
    JPanel row = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    for (Action action : createActions()) {
      JButton button = new JButton(action);
      buttons.put(action, button);
      row.add(button);
    }
    contentPanel.add(row, BorderLayout.SOUTH);
  }

  protected abstract JComponent createCenterPanel();

  protected Action[] createActions() { return new Action[]{getOKAction(), getCancelAction()}; }

  public Action getOKAction() { return okAction; }
  public Action getCancelAction() { return cancelAction; }
  public JComponent getContentPanel() { return contentPanel; }
  public String getTitle() { return title; }

  public void setTitle(String title) {
    this.title = title;
    if (dialog != null) dialog.setTitle(title);
  }

  public void setOKButtonText(String text) { okAction.putValue(Action.NAME, text); }

  protected JButton getButton(Action action) { return buttons.get(action); }

  public void repaint() { contentPanel.repaint(); }

  public int getExitCode() { return exitCode; }
  public boolean isOK() { return exitCode == OK_EXIT_CODE; }

  public boolean showAndGet() {
    show();
    return isOK();
  }

  public void show() {
    SHOWN.add(this);
    closed = false;
    exitCode = CANCEL_EXIT_CODE;
    TestDialog answer = Messages.testAnswer();
    if (answer != null) {
      answer(answer.show(getTestDialogMessage()));
      System.out.println("[DIALOG] " + title + " -> exit code " + exitCode);
      return;
    }
    Messages.onEdt(() -> {
      dialog = new JDialog((java.awt.Frame) null, title, true);
      dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      dialog.addWindowListener(new WindowAdapter() {
        @Override public void windowClosing(WindowEvent e) { doCancelAction(); }
      });
      dialog.setContentPane(contentPanel);
      if (buttons.get(okAction) != null) dialog.getRootPane().setDefaultButton(buttons.get(okAction));
      dialog.pack();
      dialog.setLocationRelativeTo(null);
      if (!closed) dialog.setVisible(true);
      return null;
    });
  }

  /** The text a test answer is asked about. */
  protected String getTestDialogMessage() { return title; }

  /** Acts on a test answer: OK presses OK until the dialog closes (at most 100 times, else cancel); others close with it. */
  protected void answer(int code) {
    if (code != OK_EXIT_CODE) {
      close(code);
      return;
    }
    for (int i = 0; i < 100 && !closed; i++) {
      ScriptedInput.fill(centerPanel);
      doOKAction();
    }
    if (!closed) close(CANCEL_EXIT_CODE);
  }

  public void close(int exitCode) {
    this.exitCode = exitCode;
    closed = true;
    if (dialog != null) {
      JDialog d = dialog;
      dialog = null;
      Messages.onEdt(() -> {
        d.dispose();
        return null;
      });
    }
  }

  protected void doOKAction() {
    if (okAction.isEnabled()) close(OK_EXIT_CODE);
  }

  public void doCancelAction() { close(CANCEL_EXIT_CODE); }

  protected abstract class DialogWrapperAction extends AbstractAction {
    protected DialogWrapperAction(String name) { super(name); }

    @Override public void actionPerformed(ActionEvent e) { doAction(e); }

    protected abstract void doAction(ActionEvent e);
  }
}
