/*
 * Supplies the AbstractQuestioningBaseFactory binding. get() takes an MQuest from its provider and
 * hands it to AppModule.provideBaseFactory through the static helper. That helper rejects a null
 * result with a NullPointerException. create() only wraps the constructor, and the static helper
 * lets callers build the value without a factory instance.
 */
package de.dalvorio.mQuestSurvey._mq.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuestSurvey.context.MQuest;

import javax.inject.Provider;

public final class AppModule_ProvideBaseFactoryFactory implements Factory<AbstractQuestioningBaseFactory> {
  private final AppModule module;

  private final Provider<MQuest> mQuestProvider;

  public AppModule_ProvideBaseFactoryFactory(AppModule module, Provider<MQuest> mQuestProvider) {
    this.module = module;
    this.mQuestProvider = mQuestProvider;
  }

  @Override
  public AbstractQuestioningBaseFactory get() {
    return provideBaseFactory(module, mQuestProvider.get());
  }

  public static AppModule_ProvideBaseFactoryFactory create(AppModule module,
      Provider<MQuest> mQuestProvider) {
    return new AppModule_ProvideBaseFactoryFactory(module, mQuestProvider);
  }

  public static AbstractQuestioningBaseFactory provideBaseFactory(AppModule instance,
      MQuest mQuest) {
    return Preconditions.checkNotNullFromProvides(instance.provideBaseFactory(mQuest));
  }
}
