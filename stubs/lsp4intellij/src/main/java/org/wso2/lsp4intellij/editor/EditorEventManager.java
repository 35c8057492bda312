// Stand-in of lsp4intellij: the link between one open editor and its app's language server.
package org.wso2.lsp4intellij.editor;

import com.intellij.openapi.editor.Editor;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.wso2.lsp4intellij.client.languageserver.wrapper.LanguageServerWrapper;

public class EditorEventManager {
    private final Editor editor;
    private final LanguageServerWrapper wrapper;

    public EditorEventManager(Editor editor, LanguageServerWrapper wrapper) {
        this.editor = editor;
        this.wrapper = wrapper;
    }

    public Editor getEditor() { return editor; }

    /** Sends workspace/executeCommand; returns the server's answer as Gson-parsed JSON, or null on failure or timeout. */
    public Object executeCommand(Command command) {
        return wrapper.executeCommand(new ExecuteCommandParams(command.getCommand(), command.getArguments()));
    }
}
