/*
 * Dagger members injector for StoreViewXActivity: it holds four providers, and injectMembers takes
 * one instance from each and assigns it straight to the matching activity field. Assignment runs
 * in the order ResultManager, ConfigHelper, SensorHelper, CellHelper. The static per-field methods
 * let each field be set on its own.
 */
package de.welrorel.storeviewx;

import dagger.MembersInjector;

import de.welrorel.storeviewx.util.cells.CellHelper;
import de.welrorel.storeviewx.util.config.ConfigHelper;
import de.welrorel.storeviewx.util.result.ResultManager;
import de.welrorel.storeviewx.util.sensors.SensorHelper;

import javax.inject.Provider;

public final class StoreViewXActivity_MembersInjector implements MembersInjector<StoreViewXActivity> {
    private final Provider<CellHelper> cellHelperProvider;
    private final Provider<ConfigHelper> configHelperProvider;
    private final Provider<ResultManager> resultManagerProvider;
    private final Provider<SensorHelper> sensorHelperProvider;

    /**
     * Parameters arrive in the order result, config, sensor, cell, which differs from the field
     * order; create must pass them in this same order.
     */
    public StoreViewXActivity_MembersInjector(Provider<ResultManager> resultManagerProvider, Provider<ConfigHelper> configHelperProvider, Provider<SensorHelper> sensorHelperProvider, Provider<CellHelper> cellHelperProvider) {
        this.resultManagerProvider = resultManagerProvider;
        this.configHelperProvider = configHelperProvider;
        this.sensorHelperProvider = sensorHelperProvider;
        this.cellHelperProvider = cellHelperProvider;
    }

    public static MembersInjector<StoreViewXActivity> create(Provider<ResultManager> resultManagerProvider, Provider<ConfigHelper> configHelperProvider, Provider<SensorHelper> sensorHelperProvider, Provider<CellHelper> cellHelperProvider) {
        return new StoreViewXActivity_MembersInjector(resultManagerProvider, configHelperProvider, sensorHelperProvider, cellHelperProvider);
    }

    @Override // dagger.MembersInjector
    public void injectMembers(StoreViewXActivity storeViewXActivity) {
        // get() is called on each injection; whether this returns a fresh or a shared instance
        // depends on how each provider is scoped.
        injectResultManager(storeViewXActivity, this.resultManagerProvider.get());
        injectConfigHelper(storeViewXActivity, this.configHelperProvider.get());
        injectSensorHelper(storeViewXActivity, this.sensorHelperProvider.get());
        injectCellHelper(storeViewXActivity, this.cellHelperProvider.get());
    }

    /**
     * Writes the field directly, so the field on the activity must not be private.
     */
    public static void injectResultManager(StoreViewXActivity storeViewXActivity, ResultManager resultManager) {
        storeViewXActivity.resultManager = resultManager;
    }

    public static void injectConfigHelper(StoreViewXActivity storeViewXActivity, ConfigHelper configHelper) {
        storeViewXActivity.configHelper = configHelper;
    }

    public static void injectSensorHelper(StoreViewXActivity storeViewXActivity, SensorHelper sensorHelper) {
        storeViewXActivity.sensorHelper = sensorHelper;
    }

    public static void injectCellHelper(StoreViewXActivity storeViewXActivity, CellHelper cellHelper) {
        storeViewXActivity.cellHelper = cellHelper;
    }
}
