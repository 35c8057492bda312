// Stand-in of the IntelliJ Platform: com.intellij.ide.util.projectWizard.ModuleBuilder (builds a module from the new-project wizard).
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

public abstract class ModuleBuilder {
  private String name;
  private String contentEntryPath;

  public abstract ModuleType<?> getModuleType();

  public void setupRootModel(ModifiableRootModel rootModel) throws Exception {
  }

  public ModuleWizardStep getCustomOptionsStep(WizardContext context, Disposable parentDisposable) {
    return null;
  }

  public ModuleWizardStep modifySettingsStep(SettingsStep settingsStep) {
    return null;
  }

  public ModuleWizardStep[] createWizardSteps(WizardContext wizardContext, ModulesProvider modulesProvider) {
    return new ModuleWizardStep[0];
  }

  public void setName(String name) { this.name = name; }

  public void setContentEntryPath(String contentEntryPath) { this.contentEntryPath = contentEntryPath; }

  /**
   * rootModel is ignored: this only creates the folder and wraps it, while the platform adds the
   * content entry to the root model.
   */
  protected ContentEntry doAddContentEntry(ModifiableRootModel rootModel) {
    if (contentEntryPath == null) return null;
    File dir = new File(contentEntryPath);
    if (!dir.isDirectory() && !dir.mkdirs()) return null;
    VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(dir);
    return file == null ? null : new ContentEntry(file);
  }

  public static final class ContentEntry {
    private final VirtualFile file;

    ContentEntry(VirtualFile file) { this.file = file; }

    public VirtualFile getFile() { return file; }
  }
}
