// Stand-in of the IntelliJ Platform: com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView (test console: builds the test tree from service messages, prints it when the run ends).
package com.intellij.execution.testframework.sm.runner.ui;

import com.intellij.execution.Location;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutputType;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.sm.runner.SMTestLocator;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMTRunnerConsoleView implements ExecutionConsole, ProcessListener {
  public static volatile SMTRunnerConsoleView last;
  private final SMTRunnerConsoleProperties properties;
  private final SMTestProxy root;
  private final Map<String, SMTestProxy> byId = new HashMap<>();
  private final Map<String, SMTestProxy> running = new HashMap<>();
  private final Deque<SMTestProxy> suites = new ArrayDeque<>();
  private final List<Filter> filters = new CopyOnWriteArrayList<>();
  private final StringBuilder partial = new StringBuilder();
  private final ConsoleView console = new ConsoleView() {
    @Override
    public void addMessageFilter(Filter filter) { filters.add(filter); }

    @Override
    public void print(String text, ConsoleViewContentType contentType) {
      // Drops empty lines, where the platform's console prints the text as given, blank lines
      // included.
      for (String line : text.split("\n")) {
        if (line.isEmpty()) continue;
        // Runs each filter but discards its result, where the platform turns the result items into
        // highlights and hyperlinks in the console.
        for (Filter filter : filters) filter.applyFilter(line, line.length());
        System.out.println("[CONSOLE] " + line);
      }
    }
  };

  public SMTRunnerConsoleView(String testFrameworkName, SMTRunnerConsoleProperties properties) {
    this.properties = properties;
    root = new SMTestProxy(testFrameworkName, true, null);
    byId.put("0", root);
    suites.push(root);
    last = this;
  }

  public ConsoleView getConsole() { return console; }

  public SMTestProxy getResultsRoot() { return root; }

  public String render() {
    StringBuilder out = new StringBuilder();
    root.getChildren().forEach(c -> c.render("", out));
    List<SMTestProxy> tests = root.getAllTests();
    long failed = tests.stream().filter(t -> t.getStatus() == SMTestProxy.Status.FAILED).count();
    long ignored = tests.stream().filter(t -> t.getStatus() == SMTestProxy.Status.IGNORED).count();
    long passed = tests.stream().filter(t -> t.getStatus() == SMTestProxy.Status.PASSED).count();
    return "[TEST TREE] " + root.getName() + "\n" + out
        + "[TESTS] total=" + tests.size() + " passed=" + passed + " failed=" + failed + " ignored=" + ignored;
  }

  @Override
  public synchronized void onTextAvailable(String text, ProcessOutputType outputType) {
    partial.append(text);
    int nl;
    while ((nl = partial.indexOf("\n")) >= 0) {
      String line = partial.substring(0, nl).replace("\r", "");
      partial.delete(0, nl + 1);
      if (line.startsWith("##teamcity[") && line.endsWith("]")) handle(line); else console.print(line + "\n", ConsoleViewContentType.NORMAL_OUTPUT);
    }
  }

  @Override
  public synchronized void processTerminated(int exitCode) {
    if (partial.length() > 0) onTextAvailable("\n", null);
    System.out.println(render());
  }

  private void handle(String line) {
    String body = line.substring("##teamcity[".length(), line.length() - 1);
    int space = body.indexOf(' ');
    String command = space < 0 ? body : body.substring(0, space);
    Map<String, String> attrs = parseAttributes(space < 0 ? "" : body.substring(space + 1));
    String name = attrs.getOrDefault("name", "");
    boolean idBased = properties.isIdBasedTestTree() && attrs.containsKey("nodeId");
    switch (command) {
      case "testSuiteStarted", "testStarted" -> {
        boolean suite = command.equals("testSuiteStarted");
        SMTestProxy node = new SMTestProxy(name, suite, attrs.get("locationHint"));
        SMTestProxy parent = idBased ? byId.getOrDefault(attrs.getOrDefault("parentNodeId", "0"), root) : suites.peek();
        parent.getChildren().add(node);
        resolve(node);
        if (idBased) byId.put(attrs.get("nodeId"), node);
        else if (suite) suites.push(node);
        else running.put(name, node);
      }
      case "testSuiteFinished", "testFinished", "testFailed", "testIgnored" -> {
        SMTestProxy node = idBased ? byId.get(attrs.get("nodeId"))
            : command.equals("testSuiteFinished") ? (suites.size() > 1 ? suites.pop() : null) : running.get(name);
        if (node == null) return;
        switch (command) {
          case "testFailed" -> {
            String details = attrs.get("details");
            String message = attrs.getOrDefault("message", "");
            node.finish(SMTestProxy.Status.FAILED, details == null || details.isEmpty() ? message : message + "\n" + details);
          }
          case "testIgnored" -> node.finish(SMTestProxy.Status.IGNORED, attrs.get("message"));
          default -> node.finish(SMTestProxy.Status.PASSED, null);
        }
      }
      // Drops every other command, such as testStdOut and testStdErr, which the platform's
      // converter handles.
      default -> { }
    }
  }

  private void resolve(SMTestProxy node) {
    String url = node.getLocationUrl();
    SMTestLocator locator = properties.getTestLocator();
    int sep = url == null ? -1 : url.indexOf("://");
    if (locator == null || sep < 0) return;
    Project project = properties.getConfiguration().getProject();
    try {
      List<Location<PsiElement>> locations = locator.getLocation(url.substring(0, sep), url.substring(sep + 3), project, GlobalSearchScope.allScope(project));
      if (locations.isEmpty()) {
        node.setResolvedLocation("(not found)");
        return;
      }
      PsiElement element = locations.get(0).getPsiElement();
      node.setResolvedLocation(element instanceof PsiDirectory d ? d.getName() + "/"
          : element instanceof PsiFile f ? f.getName() : element.getContainingFile().getName() + ":" + element.getTextOffset());
    } catch (RuntimeException e) {
      node.setResolvedLocation("(" + e + ")");
    }
  }

  static Map<String, String> parseAttributes(String text) {
    Map<String, String> attrs = new LinkedHashMap<>();
    int i = 0;
    while (i < text.length()) {
      while (i < text.length() && text.charAt(i) == ' ') i++;
      int eq = text.indexOf("='", i);
      if (eq < 0) break;
      String key = text.substring(i, eq).trim();
      StringBuilder value = new StringBuilder();
      i = eq + 2;
      while (i < text.length() && text.charAt(i) != '\'') {
        char c = text.charAt(i);
        if (c == '|' && i + 1 < text.length()) {
          char n = text.charAt(++i);
          // Decodes only |n and |r specially, and any other |c gives c, so the platform's |x, |l,
          // |p and |0xXXXX escapes do not come out as the platform decodes them.
          value.append(switch (n) { case 'n' -> '\n'; case 'r' -> '\r'; default -> n; });
        } else {
          value.append(c);
        }
        i++;
      }
      attrs.put(key, value.toString());
      i++;
    }
    return attrs;
  }
}
