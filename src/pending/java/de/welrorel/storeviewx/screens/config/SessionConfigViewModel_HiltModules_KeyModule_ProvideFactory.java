/*
 * Wraps KeyModule.provide as a Factory of Boolean. get boxes the constant true, and create always
 * returns the one instance held by the nested holder class.
 */
package de.welrorel.storeviewx.screens.config;

import dagger.internal.Factory;

public final class SessionConfigViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SessionConfigViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SessionConfigViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers creating the instance until create first touches this class.
   */
  private static final class InstanceHolder {
    private static final SessionConfigViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SessionConfigViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
