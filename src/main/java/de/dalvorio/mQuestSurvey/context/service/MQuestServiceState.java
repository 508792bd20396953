package de.dalvorio.mQuestSurvey.context.service;

/**
 * The states the {@link MQuestService} passes through while it starts.
 */
public enum MQuestServiceState
{
	CREATED, STARTING, MIGRATION, RUNNING
}
