// Stand-in of the IntelliJ Platform: the text of a file being edited (with read-only state and guarded blocks).
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.ReadOnlyFragmentModificationException;
import com.intellij.openapi.editor.actionSystem.ReadonlyFragmentModificationHandler;
import com.intellij.openapi.util.TextRange;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class DocumentImpl implements Document {
  private final StringBuilder text;
  private final List<TextRange> guardedBlocks = new ArrayList<>();
  private final List<Consumer<DocumentImpl>> listeners = new CopyOnWriteArrayList<>();
  private volatile boolean readOnly;
  private volatile boolean modified;
  private ReadonlyFragmentModificationHandler readonlyHandler;

  public DocumentImpl(String text) { this.text = new StringBuilder(text); }

  @Override public synchronized String getText() { return text.toString(); }
  @Override public synchronized int getTextLength() { return text.length(); }

  /**
   * Needs no write action and throws IllegalStateException on read-only text, where the platform
   * asserts write access and throws ReadOnlyModificationException.
   */
  @Override public void replaceString(int start, int end, String s) {
    if (readOnly) throw new IllegalStateException("The document is read-only");
    synchronized (this) {
      TextRange block = getRangeGuard(start, end);
      if (block != null) {
        ReadOnlyFragmentModificationException e = new ReadOnlyFragmentModificationException(block);
        if (readonlyHandler == null) throw e;
        readonlyHandler.handle(e);
        return;
      }
      text.replace(start, end, s);
      int delta = s.length() - (end - start);
      // Guarded blocks are plain ranges moved here by delta, e.g. replacing 2 chars with 5 moves a
      // block at 10..12 to 13..15; the platform keeps range markers.
      guardedBlocks.replaceAll(b -> b.getStartOffset() >= end ? new TextRange(b.getStartOffset() + delta, b.getEndOffset() + delta) : b);
      modified = true;
    }
    listeners.forEach(l -> l.accept(this));
  }

  @Override public boolean isWritable() { return !readOnly; }
  @Override public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }

  @Override public synchronized TextRange createGuardedBlock(int start, int end) {
    TextRange block = new TextRange(start, Math.min(end, text.length()));
    guardedBlocks.add(block);
    return block;
  }

  @Override public synchronized TextRange getRangeGuard(int start, int end) {
    for (TextRange block : guardedBlocks) if (start < block.getEndOffset() && end > block.getStartOffset()) return block;
    return null;
  }

  public synchronized List<TextRange> getGuardedBlocks() { return List.copyOf(guardedBlocks); }

  public void setReadonlyFragmentModificationHandler(ReadonlyFragmentModificationHandler handler) { readonlyHandler = handler; }

  /** Called after each accepted change. */
  public void addChangeListener(Consumer<DocumentImpl> listener) { listeners.add(listener); }

  public boolean isModified() { return modified; }

  /** Replaces the whole text without the edit checks, as when the file is reloaded or saved; a changed text drops the guarded blocks, whose text is gone. */
  public void resetText(String newText, boolean nowModified) {
    synchronized (this) {
      if (!newText.contentEquals(text)) guardedBlocks.clear();
      text.replace(0, text.length(), newText);
      modified = nowModified;
    }
    listeners.forEach(l -> l.accept(this));
  }
}
