package de.dalvorio.mQuest.base.businesslogic;

import java.util.Hashtable;

/**
 * Administration of the global variables: the system variables provided by the app and the
 * global variables kept in the configuration.
 */
public interface IGlobalVarBL
{
	String[] getSystemVariableKeys();

	String[] getGlobalVariableKeys();

	Hashtable getGlobalVariableConfig();

	void setGlobalVariableConfig(Hashtable newConfig);

	boolean isKeyASystemVariable(String key);

	void addGlobalVariable(String key, String initialValue) throws IllegalArgumentException;

	void updateGlobalVariable(String key, String newValue) throws IllegalArgumentException;

	void removeGlobalVariable(String key);

	String getGlobalVariableValue(String key);

	boolean existsGlobalVariable(String key);
}
