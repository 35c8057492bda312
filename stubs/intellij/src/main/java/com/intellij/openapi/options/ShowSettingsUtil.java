// Stand-in of the IntelliJ Platform: com.intellij.openapi.options.ShowSettingsUtil (the host's settings dialog has one
// page, "HTTP Proxy"; for any other page it prints which page would open).
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.ui.DialogWrapper;
import java.awt.GridLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ShowSettingsUtil {
  private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

  public static ShowSettingsUtil getInstance() { return INSTANCE; }

  public void showSettingsDialog(Project project, Class<?> configurableClass) { show(configurableClass.getSimpleName()); }

  public void showSettingsDialog(Project project, String nameToSelect) {
    if ("HTTP Proxy".equals(nameToSelect)) proxyPage();
    else show(nameToSelect);
  }

  private static void show(String page) { System.out.println("[SETTINGS] would open settings page: " + page); }

  /** The HTTP Proxy page: host and port, kept in http.proxyHost / http.proxyPort on OK (an empty host: no proxy). */
  private static void proxyPage() {
    JTextField host = new JTextField(System.getProperty("http.proxyHost", ""), 20);
    JTextField port = new JTextField(System.getProperty("http.proxyPort", ""), 6);
    JPanel panel = new JPanel(new GridLayout(2, 2, 8, 8));
    panel.add(new JLabel("Host name:"));
    panel.add(host);
    panel.add(new JLabel("Port number:"));
    panel.add(port);
    DialogBuilder builder = new DialogBuilder();
    builder.setTitle("HTTP Proxy");
    builder.centerPanel(panel);
    if (builder.show() != DialogWrapper.OK_EXIT_CODE) return;
    store("http.proxyHost", host.getText());
    store("http.proxyPort", port.getText());
    System.out.println("[SETTINGS] HTTP Proxy: " + (host.getText().isBlank() ? "no proxy" : host.getText().trim() + ":" + port.getText().trim()));
  }

  private static void store(String key, String value) {
    if (value.isBlank()) System.clearProperty(key);
    else System.setProperty(key, value.trim());
  }
}
