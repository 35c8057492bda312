// Stand-in of lsp4intellij: editor lookup and the mapping of file URLs to app home folders (one language server per app folder).
package org.wso2.lsp4intellij.utils;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.wso2.lsp4intellij.IntellijLanguageClient;

public final class FileUtils {
    private FileUtils() {}

    /** The project's open text editors; each is attached to its app's language server on the way. */
    public static List<Editor> getAllOpenedEditors(Project project) {
        List<Editor> editors = new ArrayList<>();
        for (FileEditor fe : FileEditorManager.getInstance(project).getAllEditors())
            if (fe instanceof TextEditor te && te.getEditor() != null) editors.add(te.getEditor());
        editors.forEach(IntellijLanguageClient::editorOpened);
        return editors;
    }

    /** The app folder holding url: the nearest folder below basePath with a presentation folder, else the top folder below basePath. */
    public static String getMultiAppHomeFolderPath(String basePath, String url) {
        if (basePath == null || url == null) return null;
        Path base = Paths.get(basePath).toAbsolutePath().normalize(), file = toPath(url).toAbsolutePath().normalize();
        if (file.equals(base)) return base.toString();
        if (!file.startsWith(base)) return null;
        for (Path p = file; p != null && !p.equals(base); p = p.getParent())
            if (Files.isDirectory(p.resolve("presentation"))) return p.toString();
        return base.resolve(base.relativize(file).getName(0)).toString();
    }

    /** The URI of the app folder holding url (of url itself when outside the project); wrappers are kept under it. */
    public static String projectToUri(Project project, String url) {
        String home = getMultiAppHomeFolderPath(project.getBasePath(), url);
        return pathToUri(home != null ? home : toPath(url).toString());
    }

    public static String encodePath(String path) {
        return path == null ? null : URLEncoder.encode(path, StandardCharsets.UTF_8);
    }

    public static String pathToUri(String path) {
        String uri = new File(path).getAbsoluteFile().toURI().toString();
        return uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
    }

    public static Path toPath(String urlOrPath) {
        if (!urlOrPath.startsWith("file:")) return Paths.get(urlOrPath);
        try {
            return Paths.get(URI.create(urlOrPath));
        } catch (IllegalArgumentException e) {
            return Paths.get(urlOrPath.replaceFirst("^file:/*", "/"));
        }
    }
}
