// Stand-in of the IntelliJ Platform: com.intellij.notification.Notifications (bus: prints, records and shows balloons).
package com.intellij.notification;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public interface Notifications {
  List<Notification> SHOWN = new CopyOnWriteArrayList<>();

  final class Bus {
    private Bus() {}

    public static void notify(Notification notification) {
      notify(notification, null);
    }

    /**
     * The platform publishes to the message bus; this stub instead records, prints and pops up its
     * own window, and ignores the project.
     */
    public static void notify(Notification notification, Project project) {
      SHOWN.add(notification);
      String title = notification.getTitle() == null ? "" : notification.getTitle();
      if (notification.getSubtitle() != null && !notification.getSubtitle().isEmpty()) title += " - " + notification.getSubtitle();
      String line = "[NOTIFICATION " + notification.getType() + "] " + title + ": " + notification.getContent();
      if (!notification.getActions().isEmpty()) {
        line += " [actions: " + notification.getActions().stream().map(Bus::text).collect(Collectors.joining(", ")) + "]";
      }
      System.out.println(line);
      if (!GraphicsEnvironment.isHeadless()) SwingUtilities.invokeLater(() -> showBalloon(notification));
    }

    public static String text(AnAction action) {
      return action.getTemplatePresentation().getText();
    }

    /**
     * The notification argument goes unused; the event gets a fresh presentation and DataManager's
     * context, with place "Notification".
     */
    public static void perform(Notification notification, AnAction action) {
      action.actionPerformed(AnActionEvent.createFromDataContext("Notification", null, DataManager.getInstance().getDataContext()));
    }

    private static void showBalloon(Notification notification) {
      JWindow window = new JWindow();
      JPanel panel = new JPanel(new BorderLayout(4, 4));
      panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(java.awt.Color.GRAY), BorderFactory.createEmptyBorder(8, 8, 8, 8)));
      panel.add(new JLabel("<html><b>" + notification.getTitle() + "</b><br>" + notification.getContent() + "</html>"), BorderLayout.CENTER);
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      for (AnAction action : notification.getActions()) {
        JButton button = new JButton(text(action));
        button.addActionListener(e -> { window.dispose(); perform(notification, action); });
        buttons.add(button);
      }
      JButton close = new JButton("Close");
      close.addActionListener(e -> window.dispose());
      buttons.add(close);
      panel.add(buttons, BorderLayout.SOUTH);
      window.setContentPane(panel);
      window.pack();
      window.setSize(Math.min(420, window.getWidth()), window.getHeight());
      Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
      window.setLocation(screen.x + screen.width - window.getWidth() - 16, screen.y + screen.height - window.getHeight() - 16);
      window.setAlwaysOnTop(true);
      window.setVisible(true);
      Timer timer = new Timer(15000, e -> window.dispose());
      timer.setRepeats(false);
      timer.start();
    }
  }
}
