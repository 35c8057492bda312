// Stand-in of the IntelliJ Platform: com.intellij.openapi.wm.impl.status.EditorBasedStatusBarPopup (a status-bar label
// showing the state for the selected file; a click opens the widget's popup).
package com.intellij.openapi.wm.impl.status;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.StatusBarWidget;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public abstract class EditorBasedStatusBarPopup implements StatusBarWidget {
  private final Project project;
  private final JLabel label = new JLabel();
  private volatile WidgetState state;

  /**
   * writeableFileRequired is ignored in this stub, so a read-only selected file does not disable
   * the widget as it does in the platform.
   */
  protected EditorBasedStatusBarPopup(Project project, boolean writeableFileRequired) {
    this.project = project;
    label.addMouseListener(new MouseAdapter() {
      @Override public void mouseClicked(MouseEvent e) {
        ListPopup popup = showPopup();
        if (popup != null && !ApplicationManager.getApplication().isHeadlessEnvironment()) popup.showUnderneathOf(label);
      }
    });
  }

  public Project getProject() { return project; }

  protected abstract WidgetState getWidgetState(VirtualFile file);
  protected abstract ListPopup createPopup(DataContext context);
  protected abstract StatusBarWidget createInstance(Project project);

  private VirtualFile selectedFile() {
    VirtualFile[] files = FileEditorManager.getInstance(project).getSelectedFiles();
    return files.length == 0 ? null : files[0];
  }

  /** Re-reads the widget state and shows it. */
  public void update() {
    WidgetState s = getWidgetState(selectedFile());
    state = s;
    ApplicationManager.getApplication().invokeLater(() -> {
      label.setText(s.getText());
      label.setToolTipText(s.getToolTip());
      label.setIcon(s.getIcon());
    });
  }

  public JComponent getComponent() {
    if (state == null) update();
    return label;
  }

  public WidgetState getState() {
    if (state == null) update();
    return state;
  }

  /** What a click does: the popup for the selected file's context, or null when the widget's action is disabled. */
  public ListPopup showPopup() {
    if (!getState().isActionEnabled()) return null;
    VirtualFile file = selectedFile();
    DataContext context = SimpleDataContext.forFile(project, file, FileEditorManager.getInstance(project).getSelectedTextEditor());
    return createPopup(context);
  }

  public static class WidgetState {
    private final String toolTip;
    private final String text;
    private final boolean actionEnabled;
    private Icon icon;

    public WidgetState(String toolTip, String text, boolean actionEnabled) {
      this.toolTip = toolTip;
      this.text = text;
      this.actionEnabled = actionEnabled;
    }

    public String getToolTip() { return toolTip; }
    public String getText() { return text; }
    public boolean isActionEnabled() { return actionEnabled; }
    public Icon getIcon() { return icon; }
    public void setIcon(Icon icon) { this.icon = icon; }

    @Override public String toString() { return text + " (" + toolTip + ")"; }
  }
}
