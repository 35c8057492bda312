// Stand-in of the IntelliJ Platform: com.intellij.execution.actions.RunConfigurationProducer (makes run configurations from a context; registered ones are tried in order to run it).
package com.intellij.execution.actions;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class RunConfigurationProducer<T extends RunConfiguration> {
  /**
   * The platform registers producers through an extension point; here they are kept in this static
   * list.
   */
  public static final List<RunConfigurationProducer<?>> PRODUCERS = new CopyOnWriteArrayList<>();
  private final ConfigurationFactory factory;

  protected RunConfigurationProducer(ConfigurationFactory factory) { this.factory = factory; }

  public ConfigurationFactory getConfigurationFactory() { return factory; }

  public abstract boolean isConfigurationFromContext(T configuration, ConfigurationContext context);

  protected abstract boolean setupConfigurationFromContext(T configuration, ConfigurationContext context, Ref<PsiElement> sourceElement);

  @SuppressWarnings("unchecked")
  public T createConfigurationFromContext(ConfigurationContext context) {
    T configuration = (T) factory.createTemplateConfiguration(context.getProject());
    return setupConfigurationFromContext(configuration, context, new Ref<>(context.getPsiLocation())) ? configuration : null;
  }

  /** Runs the first configuration a registered producer makes from the context; null when none applies. */
  public static ExecutionResult run(ConfigurationContext context, Executor executor) throws Exception {
    for (RunConfigurationProducer<?> producer : PRODUCERS) {
      RunConfiguration configuration = producer.createConfigurationFromContext(context);
      if (configuration != null) {
        System.out.println("[RUN] " + configuration.getName() + " (" + producer.getConfigurationFactory().getType().getDisplayName() + ")");
        return ProgramRunner.DEFAULT.execute(new ExecutionEnvironment(executor, ProgramRunner.DEFAULT, configuration, context.getProject()));
      }
    }
    return null;
  }
}
