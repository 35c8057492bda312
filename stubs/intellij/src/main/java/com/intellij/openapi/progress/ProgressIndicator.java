// Stand-in of the IntelliJ Platform: com.intellij.openapi.progress.ProgressIndicator.
package com.intellij.openapi.progress;

/**
 * Prints to standard output; the platform's is an interface.
 */
public class ProgressIndicator {
  private final String title;
  private volatile String text;

  public ProgressIndicator(String title) { this.title = title; }

  public void setText(String text) {
    this.text = text;
    System.out.println("[PROGRESS] " + title + ": " + text);
  }

  public void setFraction(double fraction) {
    System.out.println("[PROGRESS] " + title + ": " + (text == null ? "" : text + " ") + Math.round(fraction * 100) + "%");
  }
}
