/*
 * Dagger factory that builds SettingsViewModel objects from an IMQuestPropertiesDAO provider.
 * create only wraps the provider. Each get call asks the provider for a DAO and hands it to
 * newInstance, which calls the constructor directly.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings;

import dagger.internal.Factory;

import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<IMQuestPropertiesDAO> propertiesDAOProvider;

  public SettingsViewModel_Factory(Provider<IMQuestPropertiesDAO> propertiesDAOProvider) {
    this.propertiesDAOProvider = propertiesDAOProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Every call yields a new view model. Whether the DAO is shared between them depends on what
    // the provider returns.
    return newInstance(propertiesDAOProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<IMQuestPropertiesDAO> propertiesDAOProvider) {
    return new SettingsViewModel_Factory(propertiesDAOProvider);
  }

  /**
   * Static entry point that builds the view model from an already resolved DAO, with no provider
   * involved.
   */
  public static SettingsViewModel newInstance(IMQuestPropertiesDAO propertiesDAO) {
    return new SettingsViewModel(propertiesDAO);
  }
}
