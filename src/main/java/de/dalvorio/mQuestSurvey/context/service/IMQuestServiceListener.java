package de.dalvorio.mQuestSurvey.context.service;

/**
 * Receives the state changes of the {@link MQuestService} start-up.
 */
public interface IMQuestServiceListener
{
	/**
	 * Called on every state change of the service.
	 */
	void onMQuestInitializationStateChanged(MQuestServiceState state);

	/**
	 * Called once the service is running, with the state the app was left in.
	 */
	void onMQuestInitializationFinished(MQuestStartStateDescription startStateDescription);

	/**
	 * Called when the migration of the stored data failed.
	 */
	void onMQuestMigrationFailed(String detail);
}
