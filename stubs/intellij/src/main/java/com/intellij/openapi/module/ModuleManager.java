// Stand-in of the IntelliJ Platform: com.intellij.openapi.module.ModuleManager. Modules are the <name>.iml files in the
// project folder, each read as XML <module type="...">.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModuleManager {
  private static final Map<Project, ModuleManager> INSTANCES = new WeakHashMap<>();
  private static final Pattern TYPE = Pattern.compile("<module\\b[^>]*\\btype=\"([^\"]*)\"");
  private final Project project;

  private ModuleManager(Project project) { this.project = project; }

  public static synchronized ModuleManager getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, ModuleManager::new);
  }

  public Module[] getModules() {
    // Rescans the .iml files of the base folder on every call and builds new Module objects each
    // time, equal by file path; the platform keeps a list of loaded modules instead of scanning a
    // folder.
    File[] imls = new File(project.getBasePath()).listFiles((d, n) -> n.endsWith(".iml"));
    if (imls == null) return new Module[0];
    Arrays.sort(imls);
    List<Module> modules = new ArrayList<>();
    for (File iml : imls) {
      try {
        Matcher m = TYPE.matcher(Files.readString(iml.toPath(), StandardCharsets.UTF_8));
        modules.add(new ModuleImpl(iml, m.find() ? m.group(1) : ""));
      } catch (IOException ignored) {
        // unreadable module file: not a module
      }
    }
    return modules.toArray(new Module[0]);
  }

  /** Creates (or overwrites) the module file at filePath with the given type and returns the module. */
  public Module newModule(String filePath, String moduleTypeId) throws IOException {
    File iml = new File(filePath).getAbsoluteFile();
    iml.getParentFile().mkdirs();
    Files.writeString(iml.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<module type=\"" + moduleTypeId + "\" version=\"4\">\n</module>\n");
    return new ModuleImpl(iml, moduleTypeId);
  }

  private final class ModuleImpl implements Module {
    private final File iml;
    private final String type;

    ModuleImpl(File iml, String type) { this.iml = iml; this.type = type; }

    @Override public String getName() { return iml.getName().substring(0, iml.getName().length() - 4); }
    @Override public String getModuleTypeName() { return type; }
    @Override public Project getProject() { return project; }
    @Override public VirtualFile getModuleDir() { return LocalFileSystem.getInstance().findFileByIoFile(iml.getParentFile()); }
    @Override public boolean equals(Object o) { return o instanceof ModuleImpl m && m.iml.equals(iml); }
    @Override public int hashCode() { return iml.hashCode(); }
    @Override public String toString() { return "Module(" + getName() + ", " + type + ")"; }
  }
}
