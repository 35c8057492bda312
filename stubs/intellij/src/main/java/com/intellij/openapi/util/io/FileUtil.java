// Stand-in of the IntelliJ Platform: com.intellij.openapi.util.io.FileUtil.
package com.intellij.openapi.util.io;

import java.io.File;
import java.nio.file.Path;

public final class FileUtil {
  private FileUtil() {}

  /** Path of file relative to base with '/' separators; null when one is relative and the other absolute. */
  public static String getRelativePath(File base, File file) {
    if (base.isAbsolute() != file.isAbsolute()) return null;
    Path b = base.toPath().normalize(), f = file.toPath().normalize();
    String rel = b.relativize(f).toString().replace(File.separatorChar, '/');
    return rel.isEmpty() ? "." : rel;
  }
}
