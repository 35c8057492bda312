// Stand-in of lsp4intellij: a language server jar started with a debug agent listening on 127.0.0.1:5005.
package org.wso2.lsp4intellij.client.languageserver.serverdefinition;

public class DebugCommandServerDefinition extends LanguageServerDefinition {
    private final String serverPath;

    public DebugCommandServerDefinition(String ext, String serverPath) {
        super(ext);
        this.serverPath = serverPath;
    }

    @Override
    public String[] command() {
        return new String[] {"java", "-agentlib:jdwp=transport=dt_socket,server=y,suspend=n,quiet=y,address=127.0.0.1:5005",
            "--add-opens", "java.base/java.lang=ALL-UNNAMED", "-jar", serverPath};
    }
}
