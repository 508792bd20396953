/*
 * Dagger factory that builds GlobalVarsViewModel objects, each from a DAO taken from an
 * IMQuestPropertiesDAO provider. create wraps the provider. get resolves the provider on every
 * call and passes the result to newInstance, which calls the constructor.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.globalvars;

import dagger.internal.Factory;

import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

import javax.inject.Provider;

public final class GlobalVarsViewModel_Factory implements Factory<GlobalVarsViewModel> {
  private final Provider<IMQuestPropertiesDAO> propertiesDAOProvider;

  public GlobalVarsViewModel_Factory(Provider<IMQuestPropertiesDAO> propertiesDAOProvider) {
    this.propertiesDAOProvider = propertiesDAOProvider;
  }

  @Override
  public GlobalVarsViewModel get() {
    // The provider is resolved anew on every call, so each view model receives whatever DAO the
    // provider returns at that moment.
    return newInstance(propertiesDAOProvider.get());
  }

  public static GlobalVarsViewModel_Factory create(
      Provider<IMQuestPropertiesDAO> propertiesDAOProvider) {
    return new GlobalVarsViewModel_Factory(propertiesDAOProvider);
  }

  /**
   * Builds the view model from an already resolved DAO.
   */
  public static GlobalVarsViewModel newInstance(IMQuestPropertiesDAO propertiesDAO) {
    return new GlobalVarsViewModel(propertiesDAO);
  }
}
