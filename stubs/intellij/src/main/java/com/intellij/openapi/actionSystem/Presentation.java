// Stand-in of the IntelliJ Platform: com.intellij.openapi.actionSystem.Presentation (how an action shows in one place).
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public final class Presentation {
  private String text;
  private String description;
  private Icon icon;
  private boolean visible = true;
  private boolean enabled = true;

  public Presentation() {}

  public Presentation(String text) { this.text = text; }

  public String getText() { return text; }
  public void setText(String text) { setText(text, true); }
  /** With mayContainMnemonic, a single '_' or '&' marks the mnemonic and is dropped from the shown text. */
  public void setText(String text, boolean mayContainMnemonic) {
    // Doubled markers are kept as they are and no mnemonic is recorded, where the platform turns a
    // doubled marker into one and remembers the mnemonic.
    this.text = text != null && mayContainMnemonic ? text.replaceFirst("(?<![_&])[_&](?=[^_&])", "") : text;
  }
  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }
  public Icon getIcon() { return icon; }
  public void setIcon(Icon icon) { this.icon = icon; }
  public boolean isVisible() { return visible; }
  public void setVisible(boolean visible) { this.visible = visible; }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean enabled) { this.enabled = enabled; }
  public boolean isEnabledAndVisible() { return enabled && visible; }
  public void setEnabledAndVisible(boolean value) { enabled = value; visible = value; }

  public Presentation clone() {
    Presentation p = new Presentation(text);
    p.description = description;
    p.icon = icon;
    p.visible = visible;
    p.enabled = enabled;
    return p;
  }

  @Override public String toString() { return text + (visible ? "" : " (hidden)") + (enabled ? "" : " (disabled)"); }
}
