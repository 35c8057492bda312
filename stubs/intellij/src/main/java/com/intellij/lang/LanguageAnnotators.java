// Stand-in of the IntelliJ Platform: com.intellij.lang.LanguageAnnotators (annotators by language id, and the highlighting
// pass that runs them on every element of a file and prints what they report).
package com.intellij.lang;

import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolderImpl;
import com.intellij.lang.annotation.Annotator;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementVisitor;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LanguageAnnotators {
  private static final Logger LOG = Logger.getInstance(LanguageAnnotators.class);
  private static final Map<String, List<Annotator>> ANNOTATORS = new ConcurrentHashMap<>();

  private LanguageAnnotators() {}

  /** Registers an annotator for the language with that id (plugin.xml annotator language="JSON"). */
  public static void register(String languageId, Annotator annotator) {
    ANNOTATORS.computeIfAbsent(languageId, k -> new CopyOnWriteArrayList<>()).add(annotator);
  }

  public static List<Annotator> forLanguage(Language language) {
    return language == null ? List.of() : ANNOTATORS.getOrDefault(language.getID(), List.of());
  }

  /** Runs the file language's annotators on the file and each element in it; returns and prints the annotations. */
  public static List<Annotation> annotate(PsiFile file) {
    List<Annotator> annotators = forLanguage(file.getLanguage());
    AnnotationHolderImpl holder = new AnnotationHolderImpl();
    if (annotators.isEmpty()) return holder.getAnnotations();
    file.accept(new PsiRecursiveElementVisitor() {
      @Override public void visitElement(PsiElement element) {
        holder.setCurrentElement(element);
        for (Annotator annotator : annotators) {
          try {
            annotator.annotate(element, holder);
          } catch (RuntimeException e) {
            LOG.error("Annotator " + annotator.getClass().getName() + " failed on " + element, e);
          }
        }
        super.visitElement(element);
      }
    });
    for (Annotation a : holder.getAnnotations()) System.out.println("[ANNOTATION] " + file.getVirtualFile().getPath() + " " + a);
    return holder.getAnnotations();
  }
}
