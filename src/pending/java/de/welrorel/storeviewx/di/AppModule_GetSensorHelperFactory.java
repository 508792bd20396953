/*
 * Turns a Context into a SensorHelper through AppModule.INSTANCE.getSensorHelper, rejecting a null
 * result. get fetches the context from its provider on every call and keeps no result, so each
 * call reaches the module again.
 */
package de.welrorel.storeviewx.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.welrorel.storeviewx.util.sensors.SensorHelper;

import javax.inject.Provider;

public final class AppModule_GetSensorHelperFactory implements Factory<SensorHelper> {
  private final Provider<Context> contextProvider;

  public AppModule_GetSensorHelperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SensorHelper get() {
    return getSensorHelper(contextProvider.get());
  }

  public static AppModule_GetSensorHelperFactory create(Provider<Context> contextProvider) {
    return new AppModule_GetSensorHelperFactory(contextProvider);
  }

  /**
   * Throws NullPointerException instead of returning null if the module yields no helper.
   */
  public static SensorHelper getSensorHelper(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.getSensorHelper(context));
  }
}
