/*
 * Adds LanguageSettingsViewModel to two Hilt maps keyed lazily by its class. KeyModule contributes
 * a constant true entry. BindsModule maps the same key to the concrete view model exposed as
 * ViewModel, so both maps agree on the key.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.language;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LanguageSettingsViewModel_HiltModules {
  /**
   * Holder for the nested modules only; the private constructor blocks instantiation.
   */
  private LanguageSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LanguageSettingsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LanguageSettingsViewModel.class)
    public abstract ViewModel binds(LanguageSettingsViewModel vm);
  }
}
