// Stand-in of lsp4intellij: the state of one language server process.
package org.wso2.lsp4intellij.client.languageserver;

public enum ServerStatus { STOPPED, STARTING, INITIALIZED }
