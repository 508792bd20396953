/*
 * Declares a Hilt entry point installed in the activity component; its single method lets that
 * component inject dependencies into a given MQuestInitializeActivity.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = MQuestInitializeActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface MQuestInitializeActivity_GeneratedInjector {
  void injectMQuestInitializeActivity(MQuestInitializeActivity mQuestInitializeActivity);
}
