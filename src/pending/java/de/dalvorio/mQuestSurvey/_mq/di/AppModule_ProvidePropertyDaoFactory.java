/*
 * Supplies IMQuestPropertiesDAO from AppModule.providePropertyDao, which takes the
 * AbstractQuestioningBaseFactory from the injected provider. The DAO therefore depends on the
 * chain Context, then MQuest, then base factory, built by the sibling providers. Each get() asks
 * the module again.
 */
package de.dalvorio.mQuestSurvey._mq.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

import javax.inject.Provider;

public final class AppModule_ProvidePropertyDaoFactory implements Factory<IMQuestPropertiesDAO> {
  private final AppModule module;

  private final Provider<AbstractQuestioningBaseFactory> baseFactoryProvider;

  public AppModule_ProvidePropertyDaoFactory(AppModule module,
      Provider<AbstractQuestioningBaseFactory> baseFactoryProvider) {
    this.module = module;
    this.baseFactoryProvider = baseFactoryProvider;
  }

  @Override
  public IMQuestPropertiesDAO get() {
    return providePropertyDao(module, baseFactoryProvider.get());
  }

  public static AppModule_ProvidePropertyDaoFactory create(AppModule module,
      Provider<AbstractQuestioningBaseFactory> baseFactoryProvider) {
    return new AppModule_ProvidePropertyDaoFactory(module, baseFactoryProvider);
  }

  /**
   * A null DAO from the module method fails here with a NullPointerException, so callers never
   * receive null from this binding.
   */
  public static IMQuestPropertiesDAO providePropertyDao(AppModule instance,
      AbstractQuestioningBaseFactory baseFactory) {
    return Preconditions.checkNotNullFromProvides(instance.providePropertyDao(baseFactory));
  }
}
