// Stand-in of lsp4intellij: a language server registered for comma-separated file extensions.
package org.wso2.lsp4intellij.client.languageserver.serverdefinition;

import java.util.Arrays;
import java.util.List;

public abstract class LanguageServerDefinition {
    private final String ext;

    protected LanguageServerDefinition(String ext) { this.ext = ext; }

    public List<String> extensions() { return Arrays.stream(ext.split(",")).map(String::trim).filter(e -> !e.isEmpty()).toList(); }

    public abstract String[] command();
}
