/*
 * Registers ServerSettingsViewModel in two Hilt maps under one lazy class key. KeyModule adds a
 * constant true entry. BindsModule maps the same key to the concrete ServerSettingsViewModel
 * instance, exposed as ViewModel.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ServerSettingsViewModel_HiltModules {
  private ServerSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ServerSettingsViewModel.class)
    public static boolean provide() {
      // Constant flag: only the presence of the class key matters, not this value.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ServerSettingsViewModel.class)
    public abstract ViewModel binds(ServerSettingsViewModel vm);
  }
}
