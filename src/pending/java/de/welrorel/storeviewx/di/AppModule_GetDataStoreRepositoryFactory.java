/*
 * Turns a Context into a DataStoreRepository by passing it to
 * AppModule.INSTANCE.getDataStoreRepository and rejecting a null result. Each get call asks the
 * context provider and the module again; the factory itself caches nothing.
 */
package de.welrorel.storeviewx.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.welrorel.storeviewx.persistence.DataStoreRepository;

import javax.inject.Provider;

public final class AppModule_GetDataStoreRepositoryFactory implements Factory<DataStoreRepository> {
  private final Provider<Context> contextProvider;

  public AppModule_GetDataStoreRepositoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DataStoreRepository get() {
    return getDataStoreRepository(contextProvider.get());
  }

  public static AppModule_GetDataStoreRepositoryFactory create(Provider<Context> contextProvider) {
    return new AppModule_GetDataStoreRepositoryFactory(contextProvider);
  }

  /**
   * Static entry point for callers that already hold a Context; a null from the module raises
   * NullPointerException here.
   */
  public static DataStoreRepository getDataStoreRepository(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.getDataStoreRepository(context));
  }
}
