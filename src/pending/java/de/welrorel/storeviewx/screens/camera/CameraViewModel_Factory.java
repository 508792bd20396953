/*
 * Constructs CameraViewModel instances from five dependencies, each reached through its own
 * Provider. get resolves the providers and hands their values to newInstance, which calls the
 * constructor. No instance is kept, so every get call returns a new view model and asks every
 * provider again.
 */
package de.welrorel.storeviewx.screens.camera;

import android.content.Context;

import dagger.internal.Factory;

import de.welrorel.storeviewx.util.cells.CellHelper;
import de.welrorel.storeviewx.util.config.ConfigHelper;
import de.welrorel.storeviewx.util.result.ResultManager;
import de.welrorel.storeviewx.util.sensors.SensorHelper;

import javax.inject.Provider;

public final class CameraViewModel_Factory implements Factory<CameraViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ConfigHelper> configHelperProvider;

  private final Provider<CellHelper> cellHelperProvider;

  private final Provider<ResultManager> resultManagerProvider;

  private final Provider<SensorHelper> sensorHelperProvider;

  /**
   * Only stores the providers; nothing is resolved until get runs, so building the factory creates
   * none of the dependencies.
   */
  public CameraViewModel_Factory(Provider<Context> contextProvider,
      Provider<ConfigHelper> configHelperProvider, Provider<CellHelper> cellHelperProvider,
      Provider<ResultManager> resultManagerProvider, Provider<SensorHelper> sensorHelperProvider) {
    this.contextProvider = contextProvider;
    this.configHelperProvider = configHelperProvider;
    this.cellHelperProvider = cellHelperProvider;
    this.resultManagerProvider = resultManagerProvider;
    this.sensorHelperProvider = sensorHelperProvider;
  }

  @Override
  public CameraViewModel get() {
    // Arguments are evaluated left to right: context, config helper, cell helper, result manager,
    // sensor helper. An exception from one provider means the later providers are not called.
    return newInstance(contextProvider.get(), configHelperProvider.get(), cellHelperProvider.get(), resultManagerProvider.get(), sensorHelperProvider.get());
  }

  public static CameraViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ConfigHelper> configHelperProvider, Provider<CellHelper> cellHelperProvider,
      Provider<ResultManager> resultManagerProvider, Provider<SensorHelper> sensorHelperProvider) {
    return new CameraViewModel_Factory(contextProvider, configHelperProvider, cellHelperProvider, resultManagerProvider, sensorHelperProvider);
  }

  /**
   * Skips the providers entirely and calls the constructor with values the caller already holds.
   */
  public static CameraViewModel newInstance(Context context, ConfigHelper configHelper,
      CellHelper cellHelper, ResultManager resultManager, SensorHelper sensorHelper) {
    return new CameraViewModel(context, configHelper, cellHelper, resultManager, sensorHelper);
  }
}
