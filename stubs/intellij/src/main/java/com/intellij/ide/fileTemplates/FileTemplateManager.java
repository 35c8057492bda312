// Stand-in of the IntelliJ Platform: com.intellij.ide.fileTemplates.FileTemplateManager (internal templates read from fileTemplates/internal/<name>.<ext>.ft on the class path).
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FileTemplateManager {
  private static final String FOLDER = "fileTemplates/internal/";
  private static final FileTemplateManager INSTANCE = new FileTemplateManager();

  /**
   * The project is ignored and one shared instance is returned, whereas the platform keeps a
   * manager per project.
   */
  public static FileTemplateManager getInstance(Project project) { return INSTANCE; }

  public FileTemplate getInternalTemplate(String name) {
    ClassLoader loader = FileTemplateManager.class.getClassLoader();
    for (String entry : listTemplates(loader)) {
      if (entry.startsWith(name + ".") && entry.endsWith(".ft")) {
        String extension = entry.substring(name.length() + 1, entry.length() - 3);
        try (InputStream in = loader.getResourceAsStream(FOLDER + entry)) {
          return new FileTemplate(name, extension, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
          throw new IllegalStateException("Cannot read template " + entry, e);
        }
      }
    }
    throw new IllegalStateException("Template not found: " + name);
  }

  private static List<String> listTemplates(ClassLoader loader) {
    List<String> names = new ArrayList<>();
    try {
      for (URL url : Collections.list(loader.getResources(FOLDER))) {
        if ("file".equals(url.getProtocol())) {
          String[] files = new File(url.toURI()).list();
          if (files != null) names.addAll(List.of(files));
        } else if (url.openConnection() instanceof JarURLConnection jar) {
          jar.getJarFile().stream().map(e -> e.getName()).filter(n -> n.startsWith(FOLDER) && n.length() > FOLDER.length())
              .forEach(n -> names.add(n.substring(FOLDER.length())));
        }
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    return names;
  }
}
