// Stand-in of lsp4intellij: request kinds with their default timeouts in ms (IntellijLanguageClient.setTimeout changes them).
package org.wso2.lsp4intellij.requests;

public enum Timeouts {
    COMPLETION(1000), INIT(30000), EXECUTE_COMMAND(60000), SHUTDOWN(3000);

    public final int defaultTimeout;

    Timeouts(int defaultTimeout) { this.defaultTimeout = defaultTimeout; }
}
