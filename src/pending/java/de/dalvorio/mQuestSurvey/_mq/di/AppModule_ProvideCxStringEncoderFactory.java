/*
 * Supplies the ICxStringEncoder binding from AppModule.provideCxStringEncoder, which needs an
 * AbstractQuestioningBaseFactory. That base factory is fetched from the injected provider on every
 * get(), so the provider decides whether one instance is shared.
 */
package de.dalvorio.mQuestSurvey._mq.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.dalvorio.core.mese.security.ICxStringEncoder;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

import javax.inject.Provider;

public final class AppModule_ProvideCxStringEncoderFactory implements Factory<ICxStringEncoder> {
  private final AppModule module;

  private final Provider<AbstractQuestioningBaseFactory> baseFactoryProvider;

  public AppModule_ProvideCxStringEncoderFactory(AppModule module,
      Provider<AbstractQuestioningBaseFactory> baseFactoryProvider) {
    this.module = module;
    this.baseFactoryProvider = baseFactoryProvider;
  }

  @Override
  public ICxStringEncoder get() {
    return provideCxStringEncoder(module, baseFactoryProvider.get());
  }

  public static AppModule_ProvideCxStringEncoderFactory create(AppModule module,
      Provider<AbstractQuestioningBaseFactory> baseFactoryProvider) {
    return new AppModule_ProvideCxStringEncoderFactory(module, baseFactoryProvider);
  }

  /**
   * Checked with Preconditions.checkNotNullFromProvides, so a null encoder from the module fails
   * here with a NullPointerException instead of reaching the caller.
   */
  public static ICxStringEncoder provideCxStringEncoder(AppModule instance,
      AbstractQuestioningBaseFactory baseFactory) {
    return Preconditions.checkNotNullFromProvides(instance.provideCxStringEncoder(baseFactory));
  }
}
