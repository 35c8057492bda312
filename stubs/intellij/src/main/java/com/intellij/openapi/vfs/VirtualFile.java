// Stand-in of the IntelliJ Platform: com.intellij.openapi.vfs.VirtualFile, backed by a java.io.File. One instance per path
// (LocalFileSystem keeps them, so identity is equality); rename and move update the instance, copy and move publish VFS_CHANGES events.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class VirtualFile {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];
  private volatile File file;

  VirtualFile(File file) { this.file = file; }

  void setIoFile(File file) { this.file = file; }

  public File getIoFile() { return file; }
  public String getName() { return file.getName(); }
  public String getPath() { return file.getPath().replace(File.separatorChar, '/'); }
  public String getUrl() { return "file://" + getPath(); }
  public boolean isDirectory() { return file.isDirectory(); }
  public boolean exists() { return file.exists(); }
  /**
   * Validity here is only existence, so an instance turns valid again when a file reappears at its
   * path. In the platform, an instance stays invalid once its file is deleted.
   */
  public boolean isValid() { return file.exists(); }
  public FileType getFileType() { return FileTypeManager.getInstance().getFileTypeByFile(this); }

  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public String getNameWithoutExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public VirtualFile getParent() {
    File parent = file.getParentFile();
    return parent == null ? null : LocalFileSystem.getInstance().findFileByIoFile(parent);
  }

  public VirtualFile[] getChildren() {
    File[] files = file.listFiles();
    if (files == null) return EMPTY_ARRAY;
    Arrays.sort(files, Comparator.comparing(File::getName));
    return Arrays.stream(files).map(f -> LocalFileSystem.getInstance().findFileByIoFile(f)).filter(Objects::nonNull).toArray(VirtualFile[]::new);
  }

  public VirtualFile findChild(String name) {
    return isDirectory() ? LocalFileSystem.getInstance().findFileByIoFile(new File(file, name)) : null;
  }

  /**
   * This stub neither requires a write action nor publishes a creation event, both of which the
   * platform does. Rename, delete and setBinaryContent likewise publish nothing here.
   */
  public VirtualFile createChildData(Object requestor, String name) throws IOException {
    File child = new File(file, name);
    if (!child.createNewFile()) throw new IOException("File already exists: " + child);
    return LocalFileSystem.getInstance().findFileByIoFile(child);
  }

  public VirtualFile createChildDirectory(Object requestor, String name) throws IOException {
    File child = new File(file, name);
    if (child.exists() || !child.mkdir()) throw new IOException("Cannot create directory " + child);
    return LocalFileSystem.getInstance().findFileByIoFile(child);
  }

  public byte[] contentsToByteArray() throws IOException { return Files.readAllBytes(file.toPath()); }

  public void setBinaryContent(byte[] content) throws IOException { Files.write(file.toPath(), content); }

  public void rename(Object requestor, String newName) throws IOException {
    LocalFileSystem.getInstance().moveTo(this, new File(file.getParentFile(), newName));
  }

  /** Moves this file into newParent; this instance then stands for the moved file. */
  public void move(Object requestor, VirtualFile newParent) throws IOException {
    // Only the after notification is published here. The platform sends listeners a before
    // notification as well.
    VirtualFile oldParent = getParent();
    LocalFileSystem.getInstance().moveTo(this, new File(newParent.file, getName()));
    VirtualFileManager.getInstance().fireAfter(List.of(new VFileMoveEvent(this, oldParent, newParent)));
  }

  public VirtualFile copy(Object requestor, VirtualFile newParent, String copyName) throws IOException {
    File target = new File(newParent.file, copyName);
    if (target.exists()) throw new IOException("File already exists: " + target);
    copyRecursively(file.toPath(), target.toPath());
    VirtualFileManager.getInstance().fireAfter(List.of(new VFileCopyEvent(this, newParent, copyName)));
    return LocalFileSystem.getInstance().findFileByIoFile(target);
  }

  private static void copyRecursively(Path from, Path to) throws IOException {
    Files.copy(from, to, StandardCopyOption.COPY_ATTRIBUTES);
    if (Files.isDirectory(from)) try (var children = Files.list(from)) {
      for (Path child : (Iterable<Path>) children::iterator) copyRecursively(child, to.resolve(child.getFileName()));
    }
  }

  public void delete(Object requestor) throws IOException {
    if (Files.isDirectory(file.toPath())) try (var children = Files.list(file.toPath())) {
      for (Path child : (Iterable<Path>) children::iterator) LocalFileSystem.getInstance().findFileByIoFile(child.toFile()).delete(requestor);
    }
    Files.delete(file.toPath());
  }

  /** The file system is read directly, so a refresh has nothing to reload; the callback runs afterwards (on the EDT when asynchronous). */
  public void refresh(boolean asynchronous, boolean recursive) { refresh(asynchronous, recursive, null); }

  public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
    LocalFileSystem.getInstance().refreshIoFiles(List.of(file), asynchronous, recursive, postRunnable);
  }

  @Override public String toString() { return "file://" + getPath(); }
}
