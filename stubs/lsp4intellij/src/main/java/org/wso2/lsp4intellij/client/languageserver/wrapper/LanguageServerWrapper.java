// Stand-in of lsp4intellij: one language server process for one app folder, with the editors attached to it.
package org.wso2.lsp4intellij.client.languageserver.wrapper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import org.eclipse.lsp4j.*;
import org.eclipse.lsp4j.launch.LSPLauncher;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.LanguageServer;
import org.wso2.lsp4intellij.IntellijLanguageClient;
import org.wso2.lsp4intellij.client.languageserver.ServerStatus;
import org.wso2.lsp4intellij.client.languageserver.serverdefinition.LanguageServerDefinition;
import org.wso2.lsp4intellij.editor.EditorEventManager;
import org.wso2.lsp4intellij.requests.Timeouts;
import org.wso2.lsp4intellij.utils.ApplicationUtils;
import org.wso2.lsp4intellij.utils.FileUtils;

public class LanguageServerWrapper {
    private static final Logger LOG = Logger.getInstance(LanguageServerWrapper.class);
    private final LanguageServerDefinition definition;
    private final Path appPath;
    private final List<EditorEventManager> managers = new CopyOnWriteArrayList<>();
    private volatile ServerStatus status = ServerStatus.STOPPED;
    private volatile CompletableFuture<LanguageServer> initialized = new CompletableFuture<>();
    private Process process;

    public LanguageServerWrapper(LanguageServerDefinition definition, String appPath) {
        this.definition = definition;
        this.appPath = Paths.get(appPath).toAbsolutePath().normalize();
    }

    public ServerStatus getStatus() { return status; }

    public LanguageServerDefinition getServerDefinition() { return definition; }

    public List<EditorEventManager> getEditorManagersForApp(String fileUrl) {
        return FileUtils.toPath(fileUrl).toAbsolutePath().normalize().startsWith(appPath) ? List.copyOf(managers) : List.of();
    }

    public List<Editor> getConnectedEditors() { return managers.stream().map(EditorEventManager::getEditor).toList(); }

    public void connect(Editor editor) {
        if (managers.stream().noneMatch(m -> m.getEditor() == editor)) managers.add(new EditorEventManager(editor, this));
        CompletableFuture<LanguageServer> init;
        synchronized (this) {
            if (status != ServerStatus.STOPPED) return;
            status = ServerStatus.STARTING;
            init = initialized = new CompletableFuture<>();
        }
        ApplicationUtils.pooledThreadExecute(() -> start(init));
    }

    private void start(CompletableFuture<LanguageServer> init) {
        try {
            Process p = new ProcessBuilder(definition.command()).directory(appPath.toFile()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            synchronized (this) {
                if (initialized != init) {
                    p.destroyForcibly();
                    return;
                }
                process = p;
            }
            var launcher = LSPLauncher.createClientLauncher(new Client(), p.getInputStream(), p.getOutputStream());
            launcher.startListening();
            LanguageServer server = launcher.getRemoteProxy();
            InitializeParams params = new InitializeParams();
            params.setProcessId((int) ProcessHandle.current().pid());
            params.setWorkspaceFolders(List.of(new WorkspaceFolder(appPath.toUri().toString(), appPath.getFileName().toString())));
            // Sends empty client capabilities, whereas lsp4intellij declares the editor features
            // it supports, such as completion and hover.
            params.setCapabilities(new ClientCapabilities());
            InitializeResult result = server.initialize(params).get(IntellijLanguageClient.getTimeout(Timeouts.INIT), TimeUnit.MILLISECONDS);
            server.initialized(new InitializedParams());
            synchronized (this) {
                if (initialized != init) return;
                IntellijLanguageClient.getServerCapabilities().put(FileUtils.encodePath(appPath.toString()), result.getCapabilities());
                status = ServerStatus.INITIALIZED;
                init.complete(server);
            }
        } catch (Exception e) {
            LOG.info("Language server for " + appPath + " failed to start: " + e);
            if (initialized == init) stop();
        }
    }

    public Object executeCommand(ExecuteCommandParams params) {
        try {
            CompletableFuture<LanguageServer> init;
            synchronized (this) { init = initialized; }
            LanguageServer server = init.get(IntellijLanguageClient.getTimeout(Timeouts.INIT), TimeUnit.MILLISECONDS);
            Object result = server.getWorkspaceService().executeCommand(params)
                .get(IntellijLanguageClient.getTimeout(Timeouts.EXECUTE_COMMAND), TimeUnit.MILLISECONDS);
            return result instanceof JsonElement json ? new Gson().fromJson(json, Object.class) : result;
        } catch (Exception e) {
            LOG.info("Command " + params.getCommand() + " failed for " + appPath + ": " + e);
            return null;
        }
    }

    public void stop() {
        CompletableFuture<LanguageServer> init;
        Process p;
        synchronized (this) {
            init = initialized;
            p = process;
            process = null;
            status = ServerStatus.STOPPED;
            initialized = new CompletableFuture<>();
        }
        IntellijLanguageClient.getServerCapabilities().remove(FileUtils.encodePath(appPath.toString()));
        LanguageServer server = init.isDone() && !init.isCompletedExceptionally() ? init.join() : null;
        init.completeExceptionally(new IllegalStateException("Language server stopped"));
        try {
            if (server != null) {
                server.shutdown().get(IntellijLanguageClient.getTimeout(Timeouts.SHUTDOWN), TimeUnit.MILLISECONDS);
                server.exit();
            }
            if (p != null && (server == null || !p.waitFor(IntellijLanguageClient.getTimeout(Timeouts.SHUTDOWN), TimeUnit.MILLISECONDS)))
                p.destroyForcibly();
        } catch (Exception e) {
            if (p != null) p.destroyForcibly();
        }
    }

    private static final class Client implements LanguageClient {
        public void telemetryEvent(Object object) {}
        /**
         * Diagnostics are dropped in this stub, while lsp4intellij's client shows them in the open
         * editors.
         */
        public void publishDiagnostics(PublishDiagnosticsParams diagnostics) {}
        /**
         * Only logged here, where lsp4intellij shows the message as an IDE notification.
         */
        public void showMessage(MessageParams message) { LOG.info(message.getMessage()); }
        /**
         * Answers at once with no choice, unlike lsp4intellij, which asks the user in a dialog and
         * returns the picked action.
         */
        public CompletableFuture<MessageActionItem> showMessageRequest(ShowMessageRequestParams request) { return CompletableFuture.completedFuture(null); }
        public void logMessage(MessageParams message) { LOG.info(message.getMessage()); }
    }
}
