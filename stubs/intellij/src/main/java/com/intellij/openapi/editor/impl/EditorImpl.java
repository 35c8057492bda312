// Stand-in of the IntelliJ Platform: com.intellij.openapi.editor.impl.EditorImpl (a text area over a file's document,
// with a caret offset; typing goes through the document, so read-only text and guarded blocks hold).
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class EditorImpl implements Editor {
  private final Project project;
  private final VirtualFile virtualFile;
  private final Document document;
  private volatile int caretOffset;
  private JTextArea textArea;
  private JScrollPane component;
  private boolean syncing;

  public EditorImpl(Project project, VirtualFile virtualFile, Document document) {
    this.project = project;
    this.virtualFile = virtualFile;
    this.document = document;
  }

  @Override public Document getDocument() { return document; }
  @Override public Project getProject() { return project; }
  public VirtualFile getVirtualFile() { return virtualFile; }

  public int getCaretOffset() { return caretOffset; }
  /**
   * Clamps into 0..text length, e.g. 99 on a 10-char text gives 10; the platform moves a caret
   * model instead.
   */
  public void setCaretOffset(int offset) { caretOffset = Math.max(0, Math.min(offset, document.getTextLength())); }

  @Override public synchronized JComponent getComponent() {
    if (component != null) return component;
    textArea = new JTextArea(document.getText());
    // Editability is read once when the component is built, so a later setReadOnly on the document
    // leaves the text area as it was; refused edits still fail in apply.
    textArea.setEditable(document.isWritable());
    ((AbstractDocument) textArea.getDocument()).setDocumentFilter(new DocumentFilter() {
      @Override public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        if (syncing || apply(offset, offset + length, text)) super.replace(fb, offset, length, text, attrs);
      }
      @Override public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
        if (syncing || apply(offset, offset, text)) super.insertString(fb, offset, text, attr);
      }
      @Override public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
        if (syncing || apply(offset, offset + length, "")) super.remove(fb, offset, length);
      }
    });
    textArea.addCaretListener(e -> caretOffset = e.getDot());
    if (document instanceof DocumentImpl d) d.addChangeListener(x -> SwingUtilities.invokeLater(this::syncFromDocument));
    component = new JScrollPane(textArea);
    return component;
  }

  private boolean apply(int start, int end, String text) {
    String before = document.getText();
    try {
      syncing = true;
      document.replaceString(start, end, text);
    } catch (RuntimeException e) {
      return false;
    } finally {
      syncing = false;
    }
    return !before.equals(document.getText()) || text.isEmpty() && start == end;
  }

  private void syncFromDocument() {
    if (syncing || textArea.getText().equals(document.getText())) return;
    syncing = true;
    try {
      int caret = Math.min(textArea.getCaretPosition(), document.getTextLength());
      textArea.setText(document.getText());
      textArea.setCaretPosition(caret);
    } finally {
      syncing = false;
    }
  }
}
