// Stand-in of the IntelliJ Platform: com.intellij.notification.Notification (balloon notification with actions).
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;

import java.util.ArrayList;
import java.util.List;

public class Notification {
  /**
   * Kept but never exposed; the platform class offers getGroupId.
   */
  private final String groupId;
  private final String title;
  private String subtitle;
  private final String content;
  private final NotificationType type;
  private final List<AnAction> actions = new ArrayList<>();

  public Notification(String groupId, String title, String content, NotificationType type) {
    this.groupId = groupId;
    this.title = title;
    this.content = content;
    this.type = type;
  }

  public String getTitle() { return title; }
  public String getSubtitle() { return subtitle; }
  public Notification setSubtitle(String subtitle) { this.subtitle = subtitle; return this; }
  public String getContent() { return content; }
  public NotificationType getType() { return type; }
  public List<AnAction> getActions() { return actions; }

  public Notification addAction(AnAction action) {
    actions.add(action);
    return this;
  }
}
