/*
 * Creates GridViewModel instances from four dependencies, each supplied by a Provider. get
 * resolves the providers and forwards their values to newInstance, which runs the constructor. The
 * factory keeps no view model, so each get call builds a new one and queries all four providers
 * again.
 */
package de.welrorel.storeviewx.screens.grid;

import android.content.Context;

import dagger.internal.Factory;

import de.welrorel.storeviewx.util.cells.CellHelper;
import de.welrorel.storeviewx.util.config.ConfigHelper;
import de.welrorel.storeviewx.util.result.ResultManager;

import javax.inject.Provider;

public final class GridViewModel_Factory implements Factory<GridViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ConfigHelper> configHelperProvider;

  private final Provider<CellHelper> cellHelperProvider;

  private final Provider<ResultManager> resultManagerProvider;

  /**
   * Only keeps the providers; no dependency is built until get is called.
   */
  public GridViewModel_Factory(Provider<Context> contextProvider,
      Provider<ConfigHelper> configHelperProvider, Provider<CellHelper> cellHelperProvider,
      Provider<ResultManager> resultManagerProvider) {
    this.contextProvider = contextProvider;
    this.configHelperProvider = configHelperProvider;
    this.cellHelperProvider = cellHelperProvider;
    this.resultManagerProvider = resultManagerProvider;
  }

  @Override
  public GridViewModel get() {
    // Providers are queried left to right in constructor order: context, config helper, cell
    // helper, result manager. If one throws, the later ones are not called.
    return newInstance(contextProvider.get(), configHelperProvider.get(), cellHelperProvider.get(), resultManagerProvider.get());
  }

  public static GridViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ConfigHelper> configHelperProvider, Provider<CellHelper> cellHelperProvider,
      Provider<ResultManager> resultManagerProvider) {
    return new GridViewModel_Factory(contextProvider, configHelperProvider, cellHelperProvider, resultManagerProvider);
  }

  /**
   * Builds the view model straight from ready values, bypassing the providers.
   */
  public static GridViewModel newInstance(Context context, ConfigHelper configHelper,
      CellHelper cellHelper, ResultManager resultManager) {
    return new GridViewModel(context, configHelper, cellHelper, resultManager);
  }
}
