// Stand-in of lsp4intellij: a language server started with a given command line.
package org.wso2.lsp4intellij.client.languageserver.serverdefinition;

public class RawCommandServerDefinition extends LanguageServerDefinition {
    private final String[] command;

    public RawCommandServerDefinition(String ext, String[] command) {
        super(ext);
        this.command = command.clone();
    }

    @Override
    public String[] command() { return command.clone(); }
}
