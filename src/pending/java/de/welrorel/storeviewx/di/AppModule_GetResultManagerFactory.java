/*
 * Supplies a ResultManager by calling AppModule.INSTANCE.getResultManager and rejecting a null
 * result; with no dependencies, create always returns the single holder instance.
 */
package de.welrorel.storeviewx.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.welrorel.storeviewx.util.result.ResultManager;

public final class AppModule_GetResultManagerFactory implements Factory<ResultManager> {
  @Override
  public ResultManager get() {
    return getResultManager();
  }

  public static AppModule_GetResultManagerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ResultManager getResultManager() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.getResultManager());
  }

  /**
   * The nested holder creates INSTANCE when this class is first loaded, which happens on the first
   * create call.
   */
  private static final class InstanceHolder {
    private static final AppModule_GetResultManagerFactory INSTANCE = new AppModule_GetResultManagerFactory();
  }
}
