// Stand-in of the IntelliJ Platform: com.intellij.openapi.fileTypes.FileTypeManager (file type by extension).
package com.intellij.openapi.fileTypes;

import com.intellij.json.JsonFileType;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileTypeManager implements FileTypeConsumer {
  private static final FileTypeManager INSTANCE = new FileTypeManager();
  /**
   * Only json is built in.
   */
  private final Map<String, FileType> byExtension = new ConcurrentHashMap<>(Map.of("json", JsonFileType.INSTANCE));

  public static FileTypeManager getInstance() { return INSTANCE; }

  @Override public void consume(FileType fileType, String extensions) {
    for (String ext : extensions.split(";")) if (!ext.isBlank()) byExtension.put(ext.trim().toLowerCase(), fileType);
  }

  /** Registers the file types of a factory (plugin.xml fileTypeFactory). */
  public void registerFactory(FileTypeFactory factory) { factory.createFileTypes(this); }

  public FileType getFileTypeByExtension(String extension) {
    // Unknown or missing extensions give PlainTextFileType, where the platform returns
    // UnknownFileType.
    return extension == null ? PlainTextFileType.INSTANCE : byExtension.getOrDefault(extension.toLowerCase(), PlainTextFileType.INSTANCE);
  }

  public FileType getFileTypeByFile(VirtualFile file) { return getFileTypeByExtension(file.getExtension()); }
}
