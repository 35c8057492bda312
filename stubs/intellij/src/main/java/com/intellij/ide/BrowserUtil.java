// Stand-in of the IntelliJ Platform: com.intellij.ide.BrowserUtil (opens URLs; can follow them itself when no browser is wanted).
package com.intellij.ide;

import java.awt.Desktop;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BrowserUtil {
  public static final List<String> BROWSED = new CopyOnWriteArrayList<>();

  private BrowserUtil() {}

  public static void browse(String url) {
    System.out.println("[BROWSE] " + url);
    BROWSED.add(url);
    // With the idea.browser.follow system property set, fetches the URL itself on a daemon thread
    // instead of opening a browser, where the platform hands URLs to a browser.
    if (Boolean.getBoolean("idea.browser.follow")) {
      Thread t = new Thread(() -> follow(url), "browser");
      t.setDaemon(true);
      t.start();
    } else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
      try {
        Desktop.getDesktop().browse(URI.create(url));
      } catch (Exception e) {
        System.out.println("[BROWSE] failed: " + e);
      }
    }
  }

  /** Does what a browser does with a GET of the URL: follows redirects and reads the page. */
  public static int follow(String url) {
    try {
      for (int hop = 0; hop < 10; hop++) {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(60000);
        int status = connection.getResponseCode();
        String location = connection.getHeaderField("Location");
        if (status >= 300 && status < 400 && location != null) {
          url = new URL(new URL(url), location).toString();
          connection.disconnect();
          continue;
        }
        var in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in != null) in.readAllBytes();
        System.out.println("[BROWSER] " + status + " " + url);
        return status;
      }
    } catch (Exception e) {
      System.out.println("[BROWSER] failed " + url + ": " + e);
    }
    return -1;
  }
}
