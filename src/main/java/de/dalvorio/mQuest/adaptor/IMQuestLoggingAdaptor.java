package de.dalvorio.mQuest.adaptor;

/**
 * Logger facade of the platform. Instances are made by the base factory (class name under the key
 * <code>mQuestLoggingAdaptor</code> of <code>MQuestBaseConfig</code>) and initialized with the
 * logger name.
 */
public interface IMQuestLoggingAdaptor {

	/**
	 * Binds the adaptor to the logger of the given name.
	 */
	void initialize(String name);

	void debug(String message);

	void info(String message);

	void error(String message);

	void error(String message, Throwable t);

	void error(Throwable t);

	boolean isDebugEnabled();
}
