/*
 * Factory<Boolean> for LanguageSettingsViewModel's key entry. get and the static provide both
 * forward to KeyModule.provide, which always yields true. create returns one shared instance from
 * a lazily initialized holder.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.language;

import dagger.internal.Factory;

public final class LanguageSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LanguageSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LanguageSettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the instance is built once, the first time create touches this class.
   */
  private static final class InstanceHolder {
    private static final LanguageSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LanguageSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
