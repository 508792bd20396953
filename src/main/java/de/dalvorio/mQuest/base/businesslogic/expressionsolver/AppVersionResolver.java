package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

/**
 * Resolves APP_VERSION to the version name of the app.
 */
public class AppVersionResolver implements IVariableResolver {

	public Object solveVar(String varname) {
		return AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().getAppVersion();
	}
}
