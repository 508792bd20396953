/*
 * Factory<Boolean> for GlobalVarsViewModel's key entry. get and provide both delegate to
 * KeyModule.provide, which returns true. create always returns the single shared instance kept in
 * the nested holder.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.globalvars;

import dagger.internal.Factory;

public final class GlobalVarsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static GlobalVarsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return GlobalVarsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder on its first use, in create, so the lone instance is built
   * lazily and only once.
   */
  private static final class InstanceHolder {
    private static final GlobalVarsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GlobalVarsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
