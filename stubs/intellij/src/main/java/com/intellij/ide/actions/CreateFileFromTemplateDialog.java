// Stand-in of the IntelliJ Platform: com.intellij.ide.actions.CreateFileFromTemplateDialog (asks the new file's kind and name).
package com.intellij.ide.actions;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

public final class CreateFileFromTemplateDialog {
  private CreateFileFromTemplateDialog() {}

  public static Builder createDialog(Project project) {
    return new Builder() {
      private String title = "New File";
      private final List<String[]> kinds = new ArrayList<>();
      private Icon icon;
      private InputValidator validator;

      @Override
      public Builder setTitle(String title) {
        this.title = title;
        return this;
      }

      @Override
      public Builder addKind(String kind, Icon icon, String templateName) {
        if (this.icon == null) this.icon = icon;
        kinds.add(new String[]{kind, templateName});
        return this;
      }

      @Override
      public Builder setValidator(InputValidator validator) {
        this.validator = validator;
        return this;
      }

      // Unlike the platform's single dialog with a kind list and a name field, this stub asks for
      // the kind in one dialog (only when there are several kinds) and then for the name in
      // another, and it ignores errorTitle and selectedTemplateName.
      @Override
      public <T extends PsiElement> T show(String errorTitle, String selectedTemplateName, FileCreator<T> creator) {
        if (kinds.isEmpty()) return null;
        String[] kind = kinds.get(0);
        if (kinds.size() > 1) {
          String[] names = kinds.stream().map(k -> k[0]).toArray(String[]::new);
          String chosen = Messages.showEditableChooseDialog("Kind:", title, icon, names, names[0], null);
          if (chosen == null) return null;
          kind = kinds.stream().filter(k -> k[0].equals(chosen)).findFirst().orElse(kind);
        }
        String name = Messages.showInputDialog(project, "Name:", title, icon, null, validator);
        if (name == null || name.isBlank()) return null;
        return creator.createFile(name.trim(), kind[1]);
      }
    };
  }

  public interface Builder {
    Builder setTitle(String title);

    Builder addKind(String kind, Icon icon, String templateName);

    Builder setValidator(InputValidator validator);

    <T extends PsiElement> T show(String errorTitle, String selectedTemplateName, FileCreator<T> creator);
  }

  public interface FileCreator<T> {
    T createFile(String name, String templateName);
  }
}
