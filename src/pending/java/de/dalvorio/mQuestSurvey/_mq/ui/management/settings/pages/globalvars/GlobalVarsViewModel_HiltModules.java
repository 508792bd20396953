/*
 * Enters GlobalVarsViewModel under one lazy class key into two Hilt maps. KeyModule adds a
 * constant true flag. BindsModule binds the concrete view model as a ViewModel, so the key finds
 * both the flag and the instance binding.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.globalvars;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class GlobalVarsViewModel_HiltModules {
  private GlobalVarsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(GlobalVarsViewModel.class)
    public static boolean provide() {
      // The entry's presence under the class key matters, not this constant.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(GlobalVarsViewModel.class)
    public abstract ViewModel binds(GlobalVarsViewModel vm);
  }
}
