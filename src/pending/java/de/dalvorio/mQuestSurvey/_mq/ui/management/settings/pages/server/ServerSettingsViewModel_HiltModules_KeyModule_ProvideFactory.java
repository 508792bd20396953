/*
 * Factory<Boolean> for ServerSettingsViewModel's key entry. get and the static provide both
 * delegate to KeyModule.provide, which returns true. create always returns the one instance from a
 * nested holder.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server;

import dagger.internal.Factory;

public final class ServerSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ServerSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ServerSettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazily initialized on its first use by create; the JVM guarantees a single instance.
   */
  private static final class InstanceHolder {
    private static final ServerSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ServerSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
