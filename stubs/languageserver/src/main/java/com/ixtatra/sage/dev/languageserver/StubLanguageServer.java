// Stand-in of the maker's presentation language server (pmd-ls): an lsp4j server on stdio that answers the `validate` command.
package com.ixtatra.sage.dev.languageserver;

import com.google.gson.JsonPrimitive;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import org.eclipse.lsp4j.*;
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode;
import org.eclipse.lsp4j.launch.LSPLauncher;
import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;

public class StubLanguageServer implements LanguageServer {
    static final String VALIDATE = "validate";
    private final List<Path> roots = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        LSPLauncher.createServerLauncher(new StubLanguageServer(), System.in, System.out).startListening().get();
        System.exit(0);
    }

    @Override
    public CompletableFuture<InitializeResult> initialize(InitializeParams params) {
        if (params.getWorkspaceFolders() != null) params.getWorkspaceFolders().forEach(f -> roots.add(toPath(f.getUri())));
        else if (params.getRootUri() != null) roots.add(toPath(params.getRootUri()));
        else if (params.getRootPath() != null) roots.add(Paths.get(params.getRootPath()));
        ServerCapabilities caps = new ServerCapabilities();
        caps.setExecuteCommandProvider(new ExecuteCommandOptions(List.of(VALIDATE)));
        return CompletableFuture.completedFuture(new InitializeResult(caps));
    }

    @Override
    public CompletableFuture<Object> shutdown() { return CompletableFuture.completedFuture(null); }

    @Override
    public void exit() { System.exit(0); }

    @Override
    public TextDocumentService getTextDocumentService() {
        return new TextDocumentService() {
            public void didOpen(DidOpenTextDocumentParams p) {}
            public void didChange(DidChangeTextDocumentParams p) {}
            public void didClose(DidCloseTextDocumentParams p) {}
            public void didSave(DidSaveTextDocumentParams p) {}
        };
    }

    @Override
    public WorkspaceService getWorkspaceService() {
        return new WorkspaceService() {
            public void didChangeConfiguration(DidChangeConfigurationParams p) {}
            public void didChangeWatchedFiles(DidChangeWatchedFilesParams p) {}

            @Override
            public CompletableFuture<Object> executeCommand(ExecuteCommandParams p) {
                if (!VALIDATE.equals(p.getCommand()))
                    return CompletableFuture.failedFuture(new ResponseErrorException(new ResponseError(ResponseErrorCode.InvalidParams, "Unknown command: " + p.getCommand(), null)));
                List<Path> apps = new ArrayList<>();
                if (p.getArguments() != null) p.getArguments().forEach(a -> apps.add(toPath(a instanceof JsonPrimitive j ? j.getAsString() : String.valueOf(a))));
                if (apps.isEmpty()) apps.addAll(roots);
                return CompletableFuture.supplyAsync(() -> {
                    List<Object> out = new ArrayList<>();
                    apps.forEach(app -> out.addAll(AppValidator.validate(app)));
                    return out;
                });
            }
        };
    }

    static Path toPath(String uriOrPath) {
        if (!uriOrPath.startsWith("file:")) return Paths.get(uriOrPath);
        try {
            return Paths.get(URI.create(uriOrPath));
        } catch (IllegalArgumentException e) {
            return Paths.get(uriOrPath.replaceFirst("^file:/*", "/"));
        }
    }
}
