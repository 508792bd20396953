/*
 * Maps the environment code from the questioning base factory to a fixed name such as "BROWSER" or
 * "OFFLINE_ANDROID", returning "NA" for any code without a case; the variable name passed in is
 * ignored.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

public class EnvironmentResolver implements IVariableResolver {

	public Object solveVar(String varname) {
		int env = AbstractQuestioningBaseFactory.getInstance().getEnvironment();
		String envString = "NA";
		switch (env) {
			case 2:
				envString = "OFFLINE_EMULATOR";
				break;
			case 12:
				envString = "BROWSER";
				break;
			case 7:
				envString = "OFFLINE_ANDROID";
				break;
			case 10:
				envString = "OFFLINE_IOS";
				break;
			case 9:
				envString = "OFFLINE_PC";
				break;
			case 1:
				envString = "OFFLINE_WIN_MOBILE";
				break;
			case 6:
				envString = "ONLINE_DR";
		}
		return envString;
	}

}
