// Stand-in of lsp4intellij: registry of server definitions by file extension and of the running servers by app folder.
package org.wso2.lsp4intellij;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import org.eclipse.lsp4j.ServerCapabilities;
import org.wso2.lsp4intellij.client.languageserver.serverdefinition.LanguageServerDefinition;
import org.wso2.lsp4intellij.client.languageserver.wrapper.LanguageServerWrapper;
import org.wso2.lsp4intellij.requests.Timeouts;
import org.wso2.lsp4intellij.utils.FileUtils;

public final class IntellijLanguageClient {
    private static final Map<String, LanguageServerDefinition> extToServerDefinition = new ConcurrentHashMap<>();
    private static final Map<String, Set<LanguageServerWrapper>> projectToLanguageWrappers = new ConcurrentHashMap<>();
    private static final Map<String, ServerCapabilities> serverCapabilities = new ConcurrentHashMap<>();
    private static final Map<Timeouts, Integer> timeouts = new EnumMap<>(Timeouts.class);

    private IntellijLanguageClient() {}

    public static void addServerDefinition(LanguageServerDefinition definition) {
        definition.extensions().forEach(ext -> extToServerDefinition.put(ext, definition));
    }

    public static Map<String, LanguageServerDefinition> getExtToServerDefinition() { return extToServerDefinition; }

    public static void clearExtToServerDefinitions() { extToServerDefinition.clear(); }

    public static Map<String, Set<LanguageServerWrapper>> getProjectToLanguageWrappers() { return projectToLanguageWrappers; }

    public static Map<String, ServerCapabilities> getServerCapabilities() { return serverCapabilities; }

    /** Starts (once) the server registered for the editor's file extension, for the app folder of that file, and attaches the editor. */
    public static synchronized void editorOpened(Editor editor) {
        if (!(editor instanceof EditorImpl impl)) return;
        VirtualFile file = impl.getVirtualFile();
        Project project = editor.getProject();
        if (file == null || project == null || file.getExtension() == null) return;
        LanguageServerDefinition definition = extToServerDefinition.get(file.getExtension());
        if (definition == null) return;
        String home = FileUtils.getMultiAppHomeFolderPath(project.getBasePath(), file.getUrl());
        if (home == null) home = FileUtils.toPath(file.getUrl()).getParent().toString();
        // Servers are grouped under the URI of the file's app folder here, whereas lsp4intellij
        // groups them under the project's URI, so in this stub one project can run several servers
        // of one definition, one per app folder.
        Set<LanguageServerWrapper> wrappers = projectToLanguageWrappers.computeIfAbsent(FileUtils.projectToUri(project, file.getUrl()), k -> new CopyOnWriteArraySet<>());
        LanguageServerWrapper wrapper = wrappers.stream().filter(w -> w.getServerDefinition() == definition).findFirst().orElse(null);
        if (wrapper == null) {
            wrapper = new LanguageServerWrapper(definition, home);
            wrappers.add(wrapper);
        }
        wrapper.connect(editor);
    }

    public static synchronized void stopAllLanguageServers() {
        projectToLanguageWrappers.values().forEach(ws -> ws.forEach(LanguageServerWrapper::stop));
        projectToLanguageWrappers.clear();
        serverCapabilities.clear();
    }

    /** Stops every server and reattaches the editors they had, so servers restart for the apps' current folders. */
    public static synchronized void restartAllLanguageServers() {
        List<Editor> editors = new ArrayList<>();
        projectToLanguageWrappers.values().forEach(ws -> ws.forEach(w -> editors.addAll(w.getConnectedEditors())));
        stopAllLanguageServers();
        editors.forEach(IntellijLanguageClient::editorOpened);
    }

    public static void setTimeout(Timeouts timeout, int ms) {
        synchronized (timeouts) { timeouts.put(timeout, ms); }
    }

    public static int getTimeout(Timeouts timeout) {
        synchronized (timeouts) { return timeouts.getOrDefault(timeout, timeout.defaultTimeout); }
    }
}
