// Stand-in of the IntelliJ Platform: com.intellij.ide.wizard.AbstractWizard (Swing wizard with Previous/Next/Finish; steps run in order when headless).
package com.intellij.ide.wizard;

import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TestDialog;
import com.intellij.openapi.ui.TestInputDialog;
import com.intellij.openapi.util.Key;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;

public class AbstractWizard<T extends ModuleWizardStep> {
  public static final Key<AbstractWizard<?>> KEY = Key.create("AbstractWizard");
  private final String title;
  protected final List<T> steps;
  private int current = -1;
  private boolean closed;
  private boolean finished;
  /** The component the current step gave on entering it. */
  private java.awt.Component shown;
  private JDialog dialog;
  private JPanel cards;
  private final JButton previous = new JButton("Previous");
  private final JButton next = new JButton("Next");

  /**
   * Steps come in through the constructor here; the platform wizard takes a title and a project or
   * parent, and its steps are added with addStep.
   */
  public AbstractWizard(String title, List<T> steps) {
    this.title = title;
    this.steps = steps;
  }

  /** Shows the wizard (modal) and returns true when it was finished. */
  public boolean showAndGet() {
    current = nextVisible(0);
    if (current < 0) return false;
    enter();
    // Unlike the platform wizard, a scripted or headless run shows no window: each step's
    // component is filled from the queued answers and the wizard moves on, and it cancels when a
    // step does not advance.
    if (answersOnly()) {
      while (!closed) {
        int before = current;
        com.intellij.openapi.ui.ScriptedInput.fill(shown);
        if (closed) break;
        proceedToNextStep();
        if (!closed && current == before) {
          System.out.println("[WIZARD] step " + current + " " + steps.get(current).getClass().getName() + " is not valid");
          doCancelAction();
        }
      }
    } else if (SwingUtilities.isEventDispatchThread()) {
      showDialog();
    } else {
      try {
        SwingUtilities.invokeAndWait(this::showDialog);
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
    return finished;
  }

  /** True when no window can be shown, or dialog answers are queued (the run is scripted). */
  private static boolean answersOnly() {
    TestDialog dialogAnswer = Messages.setTestDialog(null);
    Messages.setTestDialog(dialogAnswer);
    TestInputDialog inputAnswer = Messages.setTestInputDialog(null);
    Messages.setTestInputDialog(inputAnswer);
    return ApplicationManager.getApplication().isHeadlessEnvironment() || dialogAnswer != null || inputAnswer != null;
  }

  private void showDialog() {
    dialog = new JDialog((java.awt.Frame) null, title, true);
    cards = new JPanel(new CardLayout());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton cancel = new JButton("Cancel");
    previous.addActionListener(e -> doPreviousAction());
    next.addActionListener(e -> proceedToNextStep());
    cancel.addActionListener(e -> doCancelAction());
    buttons.add(previous);
    buttons.add(next);
    buttons.add(cancel);
    JPanel content = new JPanel(new BorderLayout());
    content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    content.add(cards, BorderLayout.CENTER);
    content.add(buttons, BorderLayout.SOUTH);
    dialog.setContentPane(content);
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new java.awt.event.WindowAdapter() {
      @Override
      public void windowClosing(java.awt.event.WindowEvent e) { doCancelAction(); }
    });
    dialog.setMinimumSize(new Dimension(700, 520));
    updateView();
    dialog.pack();
    dialog.setLocationRelativeTo(null);
    dialog.setVisible(true);
  }

  private int nextVisible(int from) {
    for (int i = from; i < steps.size(); i++) if (steps.get(i).isStepVisible()) return i;
    return -1;
  }

  private int previousVisible(int from) {
    for (int i = from; i >= 0; i--) if (steps.get(i).isStepVisible()) return i;
    return -1;
  }

  private void enter() {
    T step = steps.get(current);
    System.out.println("[WIZARD] step " + current + " " + step.getClass().getName());
    step.updateStep();
    shown = step.getComponent();
    updateView();
  }

  private void updateView() {
    if (cards == null || current < 0) return;
    if (shown.getParent() != cards) cards.add(shown, String.valueOf(current));
    ((CardLayout) cards.getLayout()).show(cards, String.valueOf(current));
    previous.setEnabled(previousVisible(current - 1) >= 0);
    next.setText(nextVisible(current + 1) < 0 ? "Finish" : "Next");
  }

  public void proceedToNextStep() {
    if (closed) return;
    T step = steps.get(current);
    if (!step.validate()) return;
    step.updateDataModel();
    int following = nextVisible(current + 1);
    if (following < 0) {
      finished = true;
      doFinishAction();
      close();
      System.out.println("[WIZARD] finished");
      return;
    }
    current = following;
    enter();
  }

  public void doPreviousAction() {
    int before = previousVisible(current - 1);
    if (closed || before < 0) return;
    current = before;
    enter();
  }

  protected void doFinishAction() {
  }

  public void doCancelAction() {
    if (closed) return;
    close();
    System.out.println("[WIZARD] cancelled");
  }

  private void close() {
    closed = true;
    if (dialog != null) dialog.dispose();
  }
}
