// Stand-in helper (no platform counterpart): in a scripted run, queued input answers act as the user on a dialog's or
// wizard step's visible components, in component order: a group of two or more buttons takes one answer (the button
// whose action command or text equals it is clicked), a list or combo box takes one (the entry with that text is
// selected), an editable text field takes one (typed in, with focus gained and lost around it). A null answer leaves
// the component as it is.
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.text.JTextComponent;

public final class ScriptedInput {
  private ScriptedInput() {}

  /** Applies queued input answers to the visible components of content; does nothing when no answer is queued. */
  public static void fill(Component content) {
    if (content == null) return;
    List<Component> inputs = new ArrayList<>();
    collect(content, inputs);
    // a single button (e.g. a "do not ask again" check box) is no choice; only a group of two or more takes an answer
    boolean buttonsAnswered = inputs.stream().filter(c -> c instanceof AbstractButton).count() < 2;
    for (Component c : inputs) {
      if (c instanceof AbstractButton && buttonsAnswered) continue;
      TestInputDialog queued = Messages.setTestInputDialog(null);
      Messages.setTestInputDialog(queued);
      if (queued == null) return;
      if (c instanceof AbstractButton) {
        buttonsAnswered = true;
        String answer = queued.show("button");
        if (answer != null) for (Component b : inputs) {
          if (b instanceof AbstractButton button && (answer.equals(button.getActionCommand()) || answer.equals(button.getText()))) {
            System.out.println("[INPUT] click " + answer);
            button.doClick(0);
          }
        }
      } else if (c instanceof JList<?> list) {
        String answer = queued.show("list");
        for (int i = 0; answer != null && i < list.getModel().getSize(); i++) {
          if (answer.equals(String.valueOf(list.getModel().getElementAt(i)))) list.setSelectedIndex(i);
        }
      } else if (c instanceof JComboBox<?> box) {
        String answer = queued.show("combo box");
        for (int i = 0; answer != null && i < box.getItemCount(); i++) {
          if (answer.equals(String.valueOf(box.getItemAt(i)))) box.setSelectedIndex(i);
        }
      } else if (c instanceof JTextComponent text) {
        String answer = queued.show("text field");
        if (answer == null) continue;
        System.out.println("[INPUT] type " + answer);
        for (FocusListener l : text.getFocusListeners()) l.focusGained(new FocusEvent(text, FocusEvent.FOCUS_GAINED));
        text.setText(answer);
        for (FocusListener l : text.getFocusListeners()) l.focusLost(new FocusEvent(text, FocusEvent.FOCUS_LOST));
      }
    }
  }

  private static void collect(Component c, List<Component> inputs) {
    if (!c.isVisible() || c instanceof JScrollBar) return;
    if (c instanceof AbstractButton || c instanceof JList || c instanceof JComboBox
        || c instanceof JTextComponent text && text.isEditable() && text.isEnabled()) {
      inputs.add(c);
      return;
    }
    if (c instanceof Container container) for (Component child : container.getComponents()) collect(child, inputs);
  }
}
