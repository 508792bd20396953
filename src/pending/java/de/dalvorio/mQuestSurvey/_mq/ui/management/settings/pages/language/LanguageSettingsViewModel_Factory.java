/*
 * Dagger factory for LanguageSettingsViewModel, fed by an IMQuestPropertiesDAO provider. create
 * stores the provider. Each get call pulls a DAO from it and forwards that DAO to newInstance,
 * which calls the view model's constructor. No instance is cached here.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.language;

import dagger.internal.Factory;

import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

import javax.inject.Provider;

public final class LanguageSettingsViewModel_Factory implements Factory<LanguageSettingsViewModel> {
  private final Provider<IMQuestPropertiesDAO> propertiesDAOProvider;

  public LanguageSettingsViewModel_Factory(Provider<IMQuestPropertiesDAO> propertiesDAOProvider) {
    this.propertiesDAOProvider = propertiesDAOProvider;
  }

  @Override
  public LanguageSettingsViewModel get() {
    // A new view model is built on every call, but the DAO may be shared if the provider returns
    // the same object.
    return newInstance(propertiesDAOProvider.get());
  }

  public static LanguageSettingsViewModel_Factory create(
      Provider<IMQuestPropertiesDAO> propertiesDAOProvider) {
    return new LanguageSettingsViewModel_Factory(propertiesDAOProvider);
  }

  /**
   * Builds the view model straight from a resolved DAO, bypassing the provider.
   */
  public static LanguageSettingsViewModel newInstance(IMQuestPropertiesDAO propertiesDAO) {
    return new LanguageSettingsViewModel(propertiesDAO);
  }
}
