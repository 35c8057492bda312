// Stand-in of the IntelliJ Platform: the IDE's start, reduced to what the host does for this plug-in: reads plugin.xml, opens a project, serves the built-in server, runs commands.
package com.intellij.idea;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.execution.Executor;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.RunConfigurationProducer;
import com.intellij.execution.lineMarker.RunLineMarkerContributor;
import com.intellij.ide.DataManager;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.projectView.ProjectView;
import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.ModuleNameLocationSettings;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.ide.wizard.AbstractWizard;
import com.intellij.lang.LanguageAnnotators;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.Annotator;
import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.ErrorReportSubmitter;
import com.intellij.openapi.diagnostic.IdeaLoggingEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.diagnostic.SubmittedReportInfo;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.fileTypes.FileTypeFactory;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.module.ModuleTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.StatusBarWidgetFactory;
import com.intellij.openapi.wm.impl.status.EditorBasedStatusBarPopup;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.testIntegration.TestFinder;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.QueryStringDecoder;
import org.jetbrains.ide.BuiltInServerManager;
import org.jetbrains.ide.HttpRequestHandler;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentLinkedDeque;

public final class Launcher {
  private static final Map<String, List<Object>> EXTENSIONS = new LinkedHashMap<>();
  private static final Map<Object, String> LANGUAGES = new IdentityHashMap<>();
  private static final Map<Project, Map<StatusBarWidgetFactory, StatusBarWidget>> WIDGETS = new HashMap<>();
  private static final Deque<Optional<String>> INPUTS = new ConcurrentLinkedDeque<>();
  private static final Deque<Integer> BUTTONS = new ConcurrentLinkedDeque<>();
  private static final Map<String, String> PLACES = Map.of("MainMenu", ActionPlaces.MAIN_MENU,
      "ProjectViewPopup", ActionPlaces.PROJECT_VIEW_POPUP, "EditorPopup", ActionPlaces.EDITOR_POPUP);
  private static Project project;
  private static boolean started;

  private Launcher() {}

  public static void main(String[] args) throws Exception {
    List<String> argList = new ArrayList<>(Arrays.asList(args));
    boolean stay = argList.remove("--stay");
    if (argList.isEmpty()) {
      System.out.println("usage: Launcher <project folder> [--stay] [command args...]");
      return;
    }
    start(new File(argList.remove(0)).getAbsoluteFile());
    for (String command : splitCommands(argList)) if (!execute(command)) exit();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null; ) {
      if (!line.isBlank() && !execute(line.trim())) exit();
    }
    if (stay) Thread.currentThread().join();
    exit();
  }

  /** Loads the plug-in and starts the built-in server once, then opens the project folder. */
  public static synchronized void start(File folder) throws Exception {
    if (!started) {
      started = true;
      new File(com.intellij.openapi.application.PathManager.getPluginsPath(), "sage/lib").mkdirs(); // the plug-in's install folder
      loadPlugin();
      BuiltInServerManager.getInstance().start();
      System.out.println("Built-in server on port " + BuiltInServerManager.getInstance().getPort());
    }
    openProject(folder);
  }

  private static void exit() {
    System.out.flush();
    System.exit(0);
  }

  /** Commands given on the command line are separated by ";" (a word of its own or ending a word). */
  private static List<String> splitCommands(List<String> args) {
    List<String> commands = new ArrayList<>();
    StringBuilder current = new StringBuilder();
    for (String arg : args) {
      boolean end = arg.endsWith(";");
      String word = end ? arg.substring(0, arg.length() - 1) : arg;
      if (!word.isEmpty()) current.append(current.length() > 0 ? " " : "").append(word);
      if (end && current.length() > 0) {
        commands.add(current.toString());
        current.setLength(0);
      }
    }
    if (current.length() > 0) commands.add(current.toString());
    return commands;
  }

  // ---- plugin.xml

  private static void loadPlugin() throws Exception {
    Element root;
    try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream("META-INF/plugin.xml")) {
      if (in == null) throw new IllegalStateException("META-INF/plugin.xml is not on the class path");
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    }
    // Every extension is created as plugin.xml is read, and only the extension names handled in
    // registerExtension reach the host; the platform creates extensions lazily through its
    // extension points.
    for (Element extensions : children(root, "extensions")) {
      for (Element ext : children(extensions, null)) registerExtension(ext);
    }
    ActionManager manager = ActionManager.getInstance();
    for (String id : List.of("MainMenu", "ToolsMenu", "ProjectViewPopupMenu", "EditorPopupMenu")) {
      if (manager.getAction(id) == null) manager.registerAction(id, new DefaultActionGroup());
    }
    if (manager.getAction("RenameElement") == null) {
      manager.registerAction("RenameElement", new com.intellij.refactoring.actions.RenameElementAction(
          Launcher.<com.intellij.refactoring.rename.RenameHandler>extensions("renameHandler")));
    }
    for (Element actions : children(root, "actions")) {
      for (Element e : children(actions, null)) registerAction(e, null);
    }
  }

  private static void registerExtension(Element ext) {
    String name = ext.getTagName();
    String className = first(ext, "serviceImplementation", "implementation", "implementationClass", "builderClass");
    try {
      switch (name) {
        case "applicationService" -> {
          Class<?> impl = Class.forName(className);
          String iface = ext.getAttribute("serviceInterface");
          ServiceManager.registerService(iface.isEmpty() ? impl : Class.forName(iface), impl);
        }
        // The template is only looked up, so a bad entry shows up as a [PLUGIN] line at start;
        // nothing is added to a template list as in the platform.
        case "internalFileTemplate" -> FileTemplateManager.getInstance(null).getInternalTemplate(ext.getAttribute("name"));
        case "httpRequestHandler" -> BuiltInServerManager.getInstance().register(new HttpRequestHandler() {
          private HttpRequestHandler handler;

          @Override
          public synchronized boolean process(QueryStringDecoder decoder, FullHttpRequest request, ChannelHandlerContext context) throws Exception {
            if (handler == null) handler = (HttpRequestHandler) create(className);
            return handler.process(decoder, request, context);
          }
        });
        default -> {
          if (className == null) return;
          Object instance = create(className);
          EXTENSIONS.computeIfAbsent(name, k -> new ArrayList<>()).add(instance);
          if (!ext.getAttribute("language").isEmpty()) LANGUAGES.put(instance, ext.getAttribute("language"));
          switch (name) {
            case "postStartupActivity" -> ProjectManager.getInstance().registerStartupActivity((StartupActivity) instance);
            case "fileTypeFactory" -> FileTypeManager.getInstance().registerFactory((FileTypeFactory) instance);
            case "annotator" -> LanguageAnnotators.register(ext.getAttribute("language"), (Annotator) instance);
            case "treeStructureProvider" -> ProjectView.PROVIDERS.add((TreeStructureProvider) instance);
            case "moduleType" -> ModuleTypeManager.getInstance().registerModuleType((ModuleType<?>) instance);
            case "fileEditorProvider" -> FileEditorManager.registerProvider((FileEditorProvider) instance);
            case "runConfigurationProducer" -> RunConfigurationProducer.PRODUCERS.add((RunConfigurationProducer<?>) instance);
            default -> { }
          }
        }
      }
    } catch (Throwable t) {
      System.out.println("[PLUGIN] cannot register " + name + " " + className + ": " + t);
    }
  }

  private static void registerAction(Element e, DefaultActionGroup parent) {
    ActionManager manager = ActionManager.getInstance();
    AnAction action = null;
    try {
      switch (e.getTagName()) {
        case "action", "group" -> {
          String cls = e.getAttribute("class");
          action = cls.isEmpty() ? new DefaultActionGroup() : (AnAction) create(cls);
          if (!e.getAttribute("text").isEmpty()) action.getTemplatePresentation().setText(e.getAttribute("text"));
          if (action instanceof ActionGroup group && "true".equals(e.getAttribute("popup"))) group.setPopup(true);
          manager.registerAction(e.getAttribute("id"), action);
          for (Element child : children(e, null)) {
            if (child.getTagName().equals("add-to-group")) {
              DefaultActionGroup target = (DefaultActionGroup) manager.getAction(child.getAttribute("group-id"));
              // Only anchor="first" is honored; any other anchor, including before or after with
              // relative-to-action, appends at the end, whereas the platform places the action
              // where the anchor says.
              AnAction[] before = "first".equals(child.getAttribute("anchor")) ? target.getChildren(null) : new AnAction[0];
              for (AnAction a : before) target.remove(a);
              target.add(action);
              for (AnAction a : before) target.add(a);
            } else {
              registerAction(child, action instanceof DefaultActionGroup group ? group : null);
            }
          }
        }
        case "reference" -> action = manager.getAction(e.getAttribute("ref"));
        default -> { }
      }
    } catch (Throwable t) {
      System.out.println("[PLUGIN] cannot register action " + e.getAttribute("id") + ": " + t);
    }
    if (parent != null && action != null) parent.add(action);
  }

  private static Object create(String className) throws Exception {
    Constructor<?> c = Class.forName(className).getDeclaredConstructor();
    c.setAccessible(true);
    return c.newInstance();
  }

  private static String first(Element e, String... attributes) {
    for (String a : attributes) if (!e.getAttribute(a).isEmpty()) return e.getAttribute(a);
    return null;
  }

  private static List<Element> children(Element parent, String tag) {
    List<Element> out = new ArrayList<>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element el && (tag == null || el.getTagName().equals(tag))) out.add(el);
    }
    return out;
  }

  @SuppressWarnings("unchecked")
  private static <T> List<T> extensions(String name) {
    return (List<T>) (List<?>) EXTENSIONS.getOrDefault(name, List.of());
  }

  // ---- project

  private static void openProject(File folder) {
    project = ProjectManager.getInstance().loadAndOpenProject(folder.getPath());
    DataManager.setFocus(project, SimpleDataContext.getProjectContext(project));
    // Highlighting is reduced to running the language's annotators over each open file; the
    // platform's daemon also runs inspections and other passes in the background.
    DaemonCodeAnalyzer.highlighter = p -> {
      for (VirtualFile file : FileEditorManager.getInstance(p).getOpenFiles()) {
        PsiFile psi = PsiManager.getInstance(p).findFile(file);
        if (psi != null) LanguageAnnotators.annotate(psi);
      }
    };
    System.out.println("[PROJECT] " + project.getName() + " " + project.getBasePath() + " modules="
        + Arrays.stream(ModuleManager.getInstance(project).getModules()).map(m -> m.getName() + ":" + m.getModuleTypeName()).toList());
  }

  /** The data context of a place: the file selected in it, and in an editor the editor (caret at offset). */
  private static DataContext context(VirtualFile file, String place, int offset) {
    Editor editor = null;
    FileEditorManager editors = FileEditorManager.getInstance(project);
    if (ActionPlaces.EDITOR_POPUP.equals(place) && file != null && !file.isDirectory()) {
      editor = editors.openTextEditor(new OpenFileDescriptor(project, file, offset), true);
    } else if (file == null && ActionPlaces.MAIN_MENU.equals(place)) {
      editor = editors.getSelectedTextEditor();
      VirtualFile[] selected = editors.getSelectedFiles();
      if (selected.length > 0) file = selected[0];
    }
    return SimpleDataContext.forFile(project, file, editor);
  }

  // ---- commands

  public static boolean execute(String line) {
    System.out.println("> " + line);
    List<String> words = new ArrayList<>(Arrays.asList(line.split("\\s+")));
    String command = words.remove(0);
    String rest = line.substring(command.length()).trim();
    try {
      switch (command) {
        case "quit" -> { return false; }
        case "sleep" -> Thread.sleep(Long.parseLong(rest));
        case "answer" -> queueInput(rest.isEmpty() ? null : rest);
        case "answer-yes", "answer-ok" -> queueButton(Messages.OK);
        case "answer-no" -> queueButton(Messages.NO);
        case "answer-cancel" -> queueButton(Messages.CANCEL);
        case "action" -> onEdt(() -> action(words));
        case "wizard" -> wizard(new File(rest).getAbsoluteFile());
        case "open" -> onEdt(() -> open(file(rest)));
        case "fix" -> onEdt(() -> fix(file(words.get(0)), rest.substring(words.get(0).length()).trim()));
        case "goto-test" -> onEdt(() -> gotoTest(file(words.get(0)), Integer.parseInt(words.get(1))));
        case "copy", "move" -> onEdt(() -> transfer(file(words.get(0)), file(words.get(1)), command.equals("move")));
        case "statusbar" -> onEdt(() -> statusBar(rest));
        case "run" -> onEdt(() -> run(file(rest)));
        case "tree" -> System.out.print(ProjectView.getInstance(project).render());
        case "notification-action" -> notificationAction(rest);
        case "report-errors" -> onEdt(Launcher::reportErrors);
        default -> System.out.println("[ERROR] unknown command " + command);
      }
      flushEdt();
    } catch (Throwable t) {
      Throwable cause = t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
      System.out.println("[ERROR] " + cause);
      cause.printStackTrace(System.out);
    }
    return true;
  }

  private interface Body {
    void run() throws Exception;
  }

  private static void onEdt(Body body) throws Exception {
    Exception[] failure = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        body.run();
      } catch (Exception e) {
        failure[0] = e;
      }
    });
    if (failure[0] != null) throw failure[0];
  }

  private static void flushEdt() throws Exception {
    for (int i = 0; i < 3; i++) SwingUtilities.invokeAndWait(() -> {});
  }

  private static VirtualFile file(String path) {
    File io = new File(path);
    if (!io.isAbsolute()) io = new File(project.getBasePath(), path);
    VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(io);
    if (file == null) throw new IllegalArgumentException("No such file: " + io);
    return file;
  }

  /** Paste or drag in the project view: copies or moves the file into the folder through the VFS. */
  private static void transfer(VirtualFile file, VirtualFile folder, boolean move) throws Exception {
    // The platform's paste and drag go through its copy and move refactorings, with their dialogs;
    // here the VFS call runs directly with no requestor.
    if (move) file.move(null, folder);
    else file = file.copy(null, folder, file.getName());
    System.out.println("[VFS] " + (move ? "moved to " : "copied to ") + file.getPath());
  }

  private static void action(List<String> words) {
    String id = words.remove(0);
    String place = ActionPlaces.MAIN_MENU;
    VirtualFile file = null;
    int offset = -1;
    for (int i = 0; i + 1 < words.size(); i += 2) {
      switch (words.get(i)) {
        case "--place" -> place = PLACES.getOrDefault(words.get(i + 1), words.get(i + 1));
        case "--file" -> file = file(words.get(i + 1));
        case "--offset" -> offset = Integer.parseInt(words.get(i + 1));
        default -> throw new IllegalArgumentException("unknown option " + words.get(i));
      }
    }
    AnAction action = ActionManager.getInstance().getAction(id);
    if (action == null) throw new IllegalArgumentException("No action " + id);
    DataContext context = context(file, place, offset);
    DataManager.setFocus(project, context);
    perform(id, action, place, context);
  }

  private static void perform(String id, AnAction action, String place, DataContext context) {
    ActionManager manager = ActionManager.getInstance();
    AnActionEvent event = manager.update(action, context, place);
    Presentation p = event.getPresentation();
    System.out.println("[ACTION] " + id + " text='" + p.getText() + "' visible=" + p.isVisible() + " enabled=" + p.isEnabled());
    if (!p.isVisible() || !p.isEnabled()) return;
    if (action instanceof ActionGroup group) {
      for (AnAction child : group.getChildren(event)) {
        if (child == null) continue;
        Presentation cp = manager.update(child, context, place).getPresentation();
        System.out.println("[ACTION]   " + manager.getId(child) + " text='" + cp.getText() + "' visible=" + cp.isVisible() + " enabled=" + cp.isEnabled());
      }
      // A popup group stops after its children are listed; the platform would show them as a popup
      // menu.
      if (group.isPopup()) return;
    }
    try {
      action.actionPerformed(event);
    } catch (Throwable t) {
      Logger.ERRORS.add(new IdeaLoggingEvent(String.valueOf(t), t));
      throw t;
    }
  }

  /** The error list's Report button: sends the unreported errors to each registered errorHandler; those whose report comes back through the consumer leave the list. */
  private static void reportErrors() {
    IdeaLoggingEvent[] events = Logger.ERRORS.toArray(new IdeaLoggingEvent[0]);
    if (events.length == 0) System.out.println("[ERRORS] none");
    else for (ErrorReportSubmitter submitter : Launcher.<ErrorReportSubmitter>extensions("errorHandler")) {
      // additionalInfo is always null and the parent is a new panel that is not shown, whereas the
      // platform passes the user's description and its error dialog.
      boolean sent = submitter.submit(events, null, new JPanel(), info -> {
        if (info.getStatus() != SubmittedReportInfo.SubmissionStatus.FAILED) Logger.ERRORS.removeAll(Arrays.asList(events));
      });
      System.out.println("[ERRORS] " + submitter.getReportActionText() + ": " + events.length + " error(s) " + (sent ? "submitted" : "not submitted"));
    }
  }

  private static void open(VirtualFile file) {
    FileEditor[] editors = FileEditorManager.getInstance(project).openFile(file, true);
    DataManager.setFocus(project, context(file, ActionPlaces.EDITOR_POPUP, -1));
    PsiFile psi = PsiManager.getInstance(project).findFile(file);
    if (psi != null) {
      String language = psi.getLanguage() == null ? "" : psi.getLanguage().getID();
      for (RunLineMarkerContributor contributor : Launcher.<RunLineMarkerContributor>extensions("runLineMarkerContributor")) {
        if (!language.equals(LANGUAGES.get(contributor))) continue;
        visit(psi, element -> {
          RunLineMarkerContributor.Info info = contributor.getInfo(element);
          if (info != null) System.out.println("[LINE MARKER] " + element.getTextOffset() + " '" + info.tooltipProvider.apply(element) + "'");
        });
      }
    }
    // Editors get a separate frame of tabs here; the platform shows them in the project window's
    // editor area.
    if (GraphicsEnvironment.isHeadless() || editors.length == 0) return;
    JTabbedPane tabs = new JTabbedPane();
    for (FileEditor editor : editors) tabs.addTab(editor.getName(), editor.getComponent());
    JFrame frame = new JFrame(file.getName() + " - " + project.getName());
    frame.setContentPane(tabs);
    frame.setSize(900, 700);
    frame.setLocationByPlatform(true);
    frame.setVisible(true);
  }

  /** Alt+Enter in the file's editor: invokes the annotation fix with that text, in a write action when it asks for one. */
  private static void fix(VirtualFile file, String text) {
    Editor editor = FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, file), true);
    PsiFile psi = PsiManager.getInstance(project).findFile(file);
    for (Annotation annotation : LanguageAnnotators.annotate(psi)) {
      for (IntentionAction fix : annotation.fixes()) {
        if (!text.equals(fix.getText()) || !fix.isAvailable(project, editor, psi)) continue;
        if (fix.startInWriteAction()) WriteCommandAction.runWriteCommandAction(project, () -> fix.invoke(project, editor, psi));
        else fix.invoke(project, editor, psi);
        return;
      }
    }
    System.out.println("[ERROR] no fix '" + text + "' in " + file.getPath());
  }

  /** Go to Test at offset: a test leads to its tested elements, anything else to its tests; a single target is opened. */
  private static void gotoTest(VirtualFile file, int offset) {
    PsiElement at = PsiManager.getInstance(project).findFile(file).findElementAt(offset);
    List<PsiElement> targets = new ArrayList<>();
    for (TestFinder finder : Launcher.<TestFinder>extensions("testFinder")) {
      PsiElement source = at == null ? null : finder.findSourceElement(at);
      if (source != null) targets.addAll(finder.isTest(source) ? finder.findClassesForTest(source) : finder.findTestsForClass(source));
    }
    if (targets.isEmpty()) System.out.println("[GOTO TEST] nothing found");
    for (PsiElement t : targets) System.out.println("[GOTO TEST] " + t.getContainingFile().getVirtualFile().getPath() + ":" + t.getTextOffset());
    // With several targets the platform offers a chooser; here they are only printed and none is
    // opened.
    if (targets.size() == 1) {
      FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, targets.get(0).getContainingFile().getVirtualFile(), targets.get(0).getTextOffset()), true);
    }
  }

  private static void visit(PsiElement element, java.util.function.Consumer<PsiElement> visitor) {
    visitor.accept(element);
    for (PsiElement child : element.getChildren()) visit(child, visitor);
  }

  /** Prints each status-bar widget's text and popup entries; "click <text>" picks that popup entry. */
  private static void statusBar(String args) {
    String click = args.startsWith("click ") ? args.substring(6).trim() : null;
    for (StatusBarWidgetFactory factory : Launcher.<StatusBarWidgetFactory>extensions("statusBarWidgetFactory")) {
      StatusBarWidget widget = WIDGETS.computeIfAbsent(project, p -> new LinkedHashMap<>()).computeIfAbsent(factory, f -> f.createWidget(project));
      if (!(widget instanceof EditorBasedStatusBarPopup popupWidget)) {
        System.out.println("[STATUSBAR] " + widget.ID());
        continue;
      }
      popupWidget.update();
      EditorBasedStatusBarPopup.WidgetState state = popupWidget.getState();
      System.out.println("[STATUSBAR] " + widget.ID() + " text='" + state.getText() + "' tooltip='" + state.getToolTip() + "'");
      ListPopup popup = popupWidget.showPopup();
      if (popup == null) continue;
      for (String item : popup.getItemTexts()) System.out.println("[STATUSBAR]   " + item);
      if (click != null && !popup.select(click)) System.out.println("[ERROR] no status bar entry '" + click + "'");
    }
  }

  private static void queueInput(String answer) {
    INPUTS.add(Optional.ofNullable(answer));
    Messages.setTestInputDialog(message -> {
      Optional<String> next = INPUTS.poll();
      if (INPUTS.isEmpty()) Messages.setTestInputDialog(null);
      return next == null ? null : next.orElse(null);
    });
  }

  private static void queueButton(int answer) {
    BUTTONS.add(answer);
    Messages.setTestDialog(message -> {
      Integer next = BUTTONS.poll();
      if (BUTTONS.isEmpty()) Messages.setTestDialog(null);
      return next == null ? Messages.OK : next;
    });
  }

  private static void run(VirtualFile file) throws Exception {
    PsiFile psi = PsiManager.getInstance(project).findFile(file);
    if (RunConfigurationProducer.run(new ConfigurationContext(psi), Executor.RUN) == null) {
      System.out.println("[RUN] no run configuration for " + file.getPath());
    }
  }

  private static void notificationAction(String text) {
    List<Notification> shown = new ArrayList<>(Notifications.SHOWN);
    for (int i = shown.size() - 1; i >= 0; i--) {
      for (AnAction action : shown.get(i).getActions()) {
        if (text.equals(Notifications.Bus.text(action))) {
          Notifications.Bus.perform(shown.get(i), action);
          return;
        }
      }
    }
    System.out.println("[ERROR] no notification action '" + text + "'");
  }

  // ---- new-project wizard

  private static void wizard(File folder) throws Exception {
    List<ModuleBuilder> builders = extensions("moduleBuilder");
    if (builders.isEmpty()) throw new IllegalStateException("No module builder registered");
    ModuleBuilder builder = builders.get(0).getClass().getDeclaredConstructor().newInstance();
    WizardContext context = new WizardContext(null, () -> {});
    String[] moduleName = {folder.getName()};
    String[] contentRoot = {folder.getPath()};
    List<ModuleWizardStep> steps = new ArrayList<>();
    onEdt(() -> {
      ModuleWizardStep custom = builder.getCustomOptionsStep(context, () -> {});
      if (custom != null) steps.add(custom);
      steps.addAll(Arrays.asList(builder.createWizardSteps(context, () -> new Module[0])));
      steps.add(settingsStep(builder, context, moduleName, contentRoot));
    });
    AbstractWizard<ModuleWizardStep> wizard = new AbstractWizard<>("New Project", steps);
    context.putUserData(AbstractWizard.KEY, wizard);
    if (!wizard.showAndGet()) return;
    builder.setName(moduleName[0]);
    builder.setContentEntryPath(contentRoot[0]);
    File root = new File(contentRoot[0]);
    if (!root.isDirectory() && !root.mkdirs()) throw new IllegalStateException("Cannot create " + root);
    Module module = ModuleManager.getInstance(new ProjectImpl(root)).newModule(new File(root, moduleName[0] + ".iml").getPath(), builder.getModuleType().getId());
    onEdt(() -> builder.setupRootModel(ModifiableRootModel.of(module)));
    System.out.println("[WIZARD] created module " + moduleName[0] + " (" + module.getModuleTypeName() + ") in " + root);
    openProject(root);
  }

  private static ModuleWizardStep settingsStep(ModuleBuilder builder, WizardContext context, String[] moduleName, String[] contentRoot) {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    JTextField name = new JTextField(moduleName[0]);
    JTextField location = new JTextField(contentRoot[0]);
    panel.add(new JLabel("Project name:"));
    panel.add(name);
    panel.add(new JLabel("Project location:"));
    panel.add(location);
    ModuleNameLocationSettings settings = new ModuleNameLocationSettings() {
      @Override public String getModuleName() { return name.getText(); }
      @Override public void setModuleName(String value) { name.setText(value); }
    };
    ModuleWizardStep[] extra = new ModuleWizardStep[1];
    extra[0] = builder.modifySettingsStep(new SettingsStep() {
      @Override public void addSettingsComponent(JComponent component) { panel.add(component); }
      @Override public ModuleNameLocationSettings getModuleNameLocationSettings() { return settings; }
    });
    return new ModuleWizardStep() {
      @Override public JComponent getComponent() { return panel; }

      @Override public boolean validate() {
        return !name.getText().isBlank() && !location.getText().isBlank() && (extra[0] == null || extra[0].validate());
      }

      @Override public void updateDataModel() {
        moduleName[0] = name.getText().trim();
        contentRoot[0] = location.getText().trim();
        if (extra[0] != null) extra[0].updateDataModel();
      }
    };
  }
}
