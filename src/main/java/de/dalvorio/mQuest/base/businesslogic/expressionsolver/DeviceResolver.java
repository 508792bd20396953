package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

/**
 * Resolves DEVICE to the model of the device.
 */
public class DeviceResolver implements IVariableResolver {

	public Object solveVar(String varname) {
		return AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().getDeviceModel();
	}
}
