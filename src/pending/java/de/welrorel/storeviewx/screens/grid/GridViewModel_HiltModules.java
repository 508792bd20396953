/*
 * Registers GridViewModel in two maps under the same class key. BindsModule maps the key to the
 * view model as a ViewModel, and KeyModule maps it to true. The outer class only groups them and
 * cannot be instantiated.
 */
package de.welrorel.storeviewx.screens.grid;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class GridViewModel_HiltModules {
  private GridViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(GridViewModel.class)
    public abstract ViewModel binds(GridViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * A fixed true, so every lookup of this key in the map returns true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(GridViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
