// Stand-in of the IntelliJ Platform: com.intellij.openapi.fileTypes.FileTypeConsumer.
package com.intellij.openapi.fileTypes;

public interface FileTypeConsumer {
  /** Registers fileType for the extensions, separated by ';' (without dots). */
  void consume(FileType fileType, String extensions);
}
