// Stand-in of the IntelliJ Platform: com.intellij.openapi.module.ModuleTypeManager (registered module types by id).
package com.intellij.openapi.module;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleTypeManager {
  private static final ModuleTypeManager INSTANCE = new ModuleTypeManager();
  private final Map<String, ModuleType<?>> types = new ConcurrentHashMap<>();

  public static ModuleTypeManager getInstance() { return INSTANCE; }

  public void registerModuleType(ModuleType<?> type) { types.put(type.getId(), type); }

  /** The registered type with that id, or null. */
  public ModuleType<?> findByID(String id) { return types.get(id); }
}
