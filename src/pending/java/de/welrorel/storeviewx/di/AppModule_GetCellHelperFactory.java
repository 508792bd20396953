/*
 * Supplies a CellHelper by calling AppModule.INSTANCE.getCellHelper and rejecting a null result;
 * with no dependencies, create always returns the one shared holder instance.
 */
package de.welrorel.storeviewx.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.welrorel.storeviewx.util.cells.CellHelper;

public final class AppModule_GetCellHelperFactory implements Factory<CellHelper> {
  @Override
  public CellHelper get() {
    return getCellHelper();
  }

  public static AppModule_GetCellHelperFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CellHelper getCellHelper() {
    // checkNotNullFromProvides throws NullPointerException when the module returns null, so
    // callers never receive null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.getCellHelper());
  }

  private static final class InstanceHolder {
    private static final AppModule_GetCellHelperFactory INSTANCE = new AppModule_GetCellHelperFactory();
  }
}
