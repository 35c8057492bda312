// Stand-in of the IntelliJ Platform: com.intellij.openapi.fileEditor.FileDocumentManager (one document per file; unmodified
// documents follow the file on disk, modified ones are written back by saveAllDocuments).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.vfs.VirtualFile;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileDocumentManager {
  private static final FileDocumentManager INSTANCE = new FileDocumentManager();
  private static final Logger LOG = Logger.getInstance(FileDocumentManager.class);
  private final Map<VirtualFile, DocumentImpl> documents = new LinkedHashMap<>();

  public static FileDocumentManager getInstance() { return INSTANCE; }

  /**
   * Rereads the file on every call and resets an unmodified document whose text differs, where the
   * platform reloads on file-change events.
   */
  public synchronized Document getDocument(VirtualFile file) {
    if (file == null || file.isDirectory() || !file.exists()) return null;
    DocumentImpl doc = documents.get(file);
    try {
      if (doc == null) {
        doc = new DocumentImpl(read(file));
        documents.put(file, doc);
      } else if (!doc.isModified()) {
        String text = read(file);
        if (!text.equals(doc.getText())) doc.resetText(text, false);
      }
    } catch (IOException e) {
      LOG.warn("Cannot read " + file.getPath(), e);
      return null;
    }
    return doc;
  }

  private static String read(VirtualFile file) throws IOException {
    // Always decodes UTF-8 and turns CRLF into LF, ignoring the file's charset.
    return new String(file.contentsToByteArray(), StandardCharsets.UTF_8).replace("\r\n", "\n");
  }

  public synchronized VirtualFile getFile(Document document) {
    return documents.entrySet().stream().filter(e -> e.getValue() == document).map(Map.Entry::getKey).findFirst().orElse(null);
  }

  public synchronized void saveDocument(Document document) {
    VirtualFile file = getFile(document);
    if (file == null || !(document instanceof DocumentImpl doc) || !doc.isModified() || !file.exists()) return;
    try {
      file.setBinaryContent(doc.getText().getBytes(StandardCharsets.UTF_8));
      doc.resetText(doc.getText(), false);
    } catch (IOException e) {
      LOG.warn("Cannot save " + file.getPath(), e);
    }
  }

  public synchronized void saveAllDocuments() { documents.values().forEach(this::saveDocument); }

  public synchronized boolean isFileModified(VirtualFile file) {
    DocumentImpl doc = documents.get(file);
    return doc != null && doc.isModified();
  }
}
