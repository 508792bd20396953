/*
 * Supplies AuthHelper to Dagger by calling AppModule.provideAuthHelper with a Context taken from
 * the injected provider. get() fetches the context and asks the module again on every call. The
 * static provideAuthHelper throws a NullPointerException if the module method returns null.
 */
package de.dalvorio.mQuestSurvey._mq.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideAuthHelperFactory implements Factory<AuthHelper> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideAuthHelperFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthHelper get() {
    return provideAuthHelper(module, contextProvider.get());
  }

  public static AppModule_ProvideAuthHelperFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideAuthHelperFactory(module, contextProvider);
  }

  public static AuthHelper provideAuthHelper(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideAuthHelper(context));
  }
}
