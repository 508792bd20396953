/*
 * Dagger factory for ServerSettingsViewModel, which needs three dependencies: a properties DAO, an
 * ICxStringEncoder and an AuthHelper. Each comes from its own provider. create wraps the three
 * providers. Each get call resolves all three and hands them to newInstance, which calls the
 * constructor in the same positional order.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server;

import dagger.internal.Factory;

import de.dalvorio.core.mese.security.ICxStringEncoder;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey._mq.di.AuthHelper;

import javax.inject.Provider;

public final class ServerSettingsViewModel_Factory implements Factory<ServerSettingsViewModel> {
  /**
   * Source of the properties DAO, the first constructor argument.
   */
  private final Provider<IMQuestPropertiesDAO> propertiesDAOProvider;

  /**
   * Source of the string encoder, the second constructor argument.
   */
  private final Provider<ICxStringEncoder> cxStringEncoderProvider;

  /**
   * Source of the AuthHelper, the third constructor argument.
   */
  private final Provider<AuthHelper> authHelperProvider;

  public ServerSettingsViewModel_Factory(Provider<IMQuestPropertiesDAO> propertiesDAOProvider,
      Provider<ICxStringEncoder> cxStringEncoderProvider,
      Provider<AuthHelper> authHelperProvider) {
    this.propertiesDAOProvider = propertiesDAOProvider;
    this.cxStringEncoderProvider = cxStringEncoderProvider;
    this.authHelperProvider = authHelperProvider;
  }

  @Override
  public ServerSettingsViewModel get() {
    // Resolves the providers in order (DAO, encoder, AuthHelper) on every call, so each view model
    // gets whatever instances those providers return then. Swapping two arguments here or in
    // newInstance breaks compilation, because all three types differ.
    return newInstance(propertiesDAOProvider.get(), cxStringEncoderProvider.get(), authHelperProvider.get());
  }

  public static ServerSettingsViewModel_Factory create(
      Provider<IMQuestPropertiesDAO> propertiesDAOProvider,
      Provider<ICxStringEncoder> cxStringEncoderProvider,
      Provider<AuthHelper> authHelperProvider) {
    // Takes the providers in the same order as the constructor above.
    return new ServerSettingsViewModel_Factory(propertiesDAOProvider, cxStringEncoderProvider, authHelperProvider);
  }

  /**
   * Builds the view model from three already resolved dependencies, passed through unchanged in
   * constructor order.
   */
  public static ServerSettingsViewModel newInstance(IMQuestPropertiesDAO propertiesDAO,
      ICxStringEncoder cxStringEncoder, AuthHelper authHelper) {
    return new ServerSettingsViewModel(propertiesDAO, cxStringEncoder, authHelper);
  }
}
