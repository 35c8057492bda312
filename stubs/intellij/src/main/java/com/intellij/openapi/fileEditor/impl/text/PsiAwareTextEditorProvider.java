// Stand-in of the IntelliJ Platform: com.intellij.openapi.fileEditor.impl.text.PsiAwareTextEditorProvider (the default
// text editor for any file).
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import javax.swing.JComponent;

public class PsiAwareTextEditorProvider implements FileEditorProvider {
  /**
   * Accepts any existing non-folder file, binary ones too, where the platform accepts only text
   * files.
   */
  @Override public boolean accept(Project project, VirtualFile file) { return !file.isDirectory() && file.exists(); }

  @Override public FileEditor createEditor(Project project, VirtualFile file) {
    EditorImpl editor = new EditorImpl(project, file, FileDocumentManager.getInstance().getDocument(file));
    return new TextEditor() {
      public Editor getEditor() { return editor; }
      public JComponent getComponent() { return editor.getComponent(); }
      public JComponent getPreferredFocusedComponent() { return editor.getComponent(); }
      public String getName() { return "Text"; }
      public VirtualFile getFile() { return file; }
      public boolean isValid() { return file.isValid(); }
      public boolean isModified() { return FileDocumentManager.getInstance().isFileModified(file); }
      // Frees nothing; the platform's text editor releases its editor here.
      public void dispose() {}
    };
  }

  @Override public String getEditorTypeId() { return "text-editor"; }

  @Override public FileEditorPolicy getPolicy() { return FileEditorPolicy.NONE; }
}
