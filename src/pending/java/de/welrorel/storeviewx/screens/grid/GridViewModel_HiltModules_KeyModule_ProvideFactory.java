/*
 * Exposes KeyModule.provide as a Factory of Boolean. get boxes the constant true, and create
 * always returns the single holder instance.
 */
package de.welrorel.storeviewx.screens.grid;

import dagger.internal.Factory;

public final class GridViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static GridViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Delegates to KeyModule.provide, which always returns true.
   */
  public static boolean provide() {
    return GridViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final GridViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GridViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
