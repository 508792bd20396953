/*
 * Exposes KeyModule.provide as a Factory of Boolean. get boxes the constant true returned there,
 * and create always returns the single holder instance.
 */
package de.welrorel.storeviewx.screens.camera;

import dagger.internal.Factory;

public final class CameraViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CameraViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * The value is always true, because KeyModule.provide returns that constant.
   */
  public static boolean provide() {
    return CameraViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final CameraViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CameraViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
