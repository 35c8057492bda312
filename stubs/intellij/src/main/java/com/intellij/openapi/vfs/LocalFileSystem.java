// Stand-in of the IntelliJ Platform: com.intellij.openapi.vfs.LocalFileSystem (the local disk, one VirtualFile per path).
package com.intellij.openapi.vfs;

import com.intellij.openapi.application.ApplicationManager;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class LocalFileSystem {
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();
  private final Map<File, VirtualFile> files = new HashMap<>();

  public static LocalFileSystem getInstance() { return INSTANCE; }

  private static File normalize(File file) { return file.getAbsoluteFile().toPath().normalize().toFile(); }

  public VirtualFile findFileByIoFile(File file) {
    File key = normalize(file);
    if (!key.exists()) return null;
    synchronized (files) {
      // Entries are kept after a delete, so a file created again at the same path gets the same
      // instance back. The platform hands out a new one.
      return files.computeIfAbsent(key, VirtualFile::new);
    }
  }

  public VirtualFile findFileByPath(String path) { return findFileByIoFile(new File(path)); }

  /** Files are read from disk on each access, so there is nothing to reload; postRunnable runs after (on the EDT when async). */
  public void refreshIoFiles(Iterable<? extends File> files, boolean async, boolean recursive, Runnable postRunnable) {
    if (postRunnable == null) return;
    if (async) ApplicationManager.getApplication().invokeLater(postRunnable);
    else postRunnable.run();
  }

  void moveTo(VirtualFile vf, File target) throws IOException {
    File from = normalize(vf.getIoFile()), to = normalize(target);
    if (to.exists()) throw new IOException("File already exists: " + to);
    Files.move(from.toPath(), to.toPath(), StandardCopyOption.ATOMIC_MOVE);
    synchronized (files) {
      Map<File, VirtualFile> moved = new HashMap<>();
      files.entrySet().removeIf(e -> {
        String p = e.getKey().getPath();
        if (!p.equals(from.getPath()) && !p.startsWith(from.getPath() + File.separator)) return false;
        File now = new File(to.getPath() + p.substring(from.getPath().length()));
        e.getValue().setIoFile(now);
        moved.put(now, e.getValue());
        return true;
      });
      files.putAll(moved);
    }
  }
}
