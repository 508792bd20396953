/*
 * Supplies the MQuest binding by passing a Context from the injected provider to
 * AppModule.provideMQuest on every get(). A null from the module method is turned into a
 * NullPointerException. The MQuest produced here is what the base-factory provider consumes.
 */
package de.dalvorio.mQuestSurvey._mq.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.dalvorio.mQuestSurvey.context.MQuest;

import javax.inject.Provider;

public final class AppModule_ProvideMQuestFactory implements Factory<MQuest> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideMQuestFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public MQuest get() {
    return provideMQuest(module, contextProvider.get());
  }

  public static AppModule_ProvideMQuestFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideMQuestFactory(module, contextProvider);
  }

  public static MQuest provideMQuest(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideMQuest(context));
  }
}
