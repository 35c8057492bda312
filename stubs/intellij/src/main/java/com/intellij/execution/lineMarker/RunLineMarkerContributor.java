// Stand-in of the IntelliJ Platform: com.intellij.execution.lineMarker.RunLineMarkerContributor (gutter run markers).
package com.intellij.execution.lineMarker;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;
import java.util.function.Function;

public abstract class RunLineMarkerContributor {
  public abstract Info getInfo(PsiElement element);

  public static class Info {
    public final Icon icon;
    public final Function<? super PsiElement, String> tooltipProvider;
    public final AnAction[] actions;

    public Info(Icon icon, Function<? super PsiElement, String> tooltipProvider, AnAction... actions) {
      this.icon = icon;
      this.tooltipProvider = tooltipProvider;
      this.actions = actions;
    }
  }
}
