/*
 * Adds SessionConfigViewModel to two maps under one class key. BindsModule puts the view model in
 * as a ViewModel, and KeyModule maps the same key to true. The outer class only groups them and
 * has a private constructor.
 */
package de.welrorel.storeviewx.screens.config;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SessionConfigViewModel_HiltModules {
  private SessionConfigViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SessionConfigViewModel.class)
    public abstract ViewModel binds(SessionConfigViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns a constant, so the entry for this key is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(SessionConfigViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
