/*
 * Hilt entry point, installed in the singleton component, that declares a members-injection method
 * for MQuestApplicationContext instances.
 */
package de.dalvorio.mQuestSurvey.context;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
@OriginatingElement(topLevelClass = MQuestApplicationContext.class)
public interface MQuestApplicationContext_GeneratedInjector
{
	void injectMQuestApplicationContext(MQuestApplicationContext mQuestApplicationContext);
}
