/*
 * Creates SessionConfigViewModel from a Context and a ConfigHelper, each taken from its own
 * Provider. get resolves the context first, then the config helper, and passes both to
 * newInstance, which calls the constructor. Nothing is cached, so every get call returns a new
 * view model.
 */
package de.welrorel.storeviewx.screens.config;

import android.content.Context;

import dagger.internal.Factory;

import de.welrorel.storeviewx.util.config.ConfigHelper;

import javax.inject.Provider;

public final class SessionConfigViewModel_Factory implements Factory<SessionConfigViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ConfigHelper> configHelperProvider;

  public SessionConfigViewModel_Factory(Provider<Context> contextProvider,
      Provider<ConfigHelper> configHelperProvider) {
    this.contextProvider = contextProvider;
    this.configHelperProvider = configHelperProvider;
  }

  @Override
  public SessionConfigViewModel get() {
    return newInstance(contextProvider.get(), configHelperProvider.get());
  }

  public static SessionConfigViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ConfigHelper> configHelperProvider) {
    return new SessionConfigViewModel_Factory(contextProvider, configHelperProvider);
  }

  /**
   * Lets code that already holds both values build the view model without any provider.
   */
  public static SessionConfigViewModel newInstance(Context context, ConfigHelper configHelper) {
    return new SessionConfigViewModel(context, configHelper);
  }
}
