// Stand-in of the IntelliJ Platform: a PSI node covering a range of its file's text.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import java.util.ArrayList;
import java.util.List;

public abstract class PsiElementBase implements PsiElement {
  protected final List<PsiElement> children = new ArrayList<>();
  private PsiElement parent;
  private int start, end;

  protected PsiElementBase(PsiElement parent, int start) {
    this.parent = parent;
    this.start = this.end = start;
  }

  public void setEnd(int end) { this.end = end; }

  public <T extends PsiElementBase> T addChild(T child) {
    children.add(child);
    return child;
  }

  @Override public PsiElement getParent() { return parent; }
  @Override public PsiElement[] getChildren() { return children.toArray(PsiElement.EMPTY_ARRAY); }
  /**
   * A null parent gives a NullPointerException in this stub, where the platform's PsiElementBase
   * throws PsiInvalidElementAccessException.
   */
  @Override public PsiFile getContainingFile() { return parent.getContainingFile(); }
  @Override public Project getProject() { return getContainingFile().getProject(); }
  @Override public String getText() { return getContainingFile().getText().substring(start, end); }
  @Override public TextRange getTextRange() { return new TextRange(start, end); }
  @Override public int getTextOffset() { return start; }
  @Override public int getTextLength() { return end - start; }
  @Override public boolean isValid() { return getContainingFile().isValid(); }
  @Override public void accept(PsiElementVisitor visitor) { visitor.visitElement(this); }
  @Override public String toString() { return getClass().getSimpleName().replaceFirst("Impl$", ""); }
}
