package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

/**
 * Resolves BATTERY to the charge of the battery in percent.
 */
public class DeviceBatteryStatusResolver implements IVariableResolver {

	public Object solveVar(String varname) {
		return new Double(AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().getDeviceBatteryStatus());
	}
}
