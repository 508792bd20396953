/*
 * One-method interface that injects the dependencies of a given ServerSettingsActivity.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server;

public interface ServerSettingsActivity_GeneratedInjector {
  void injectServerSettingsActivity(ServerSettingsActivity serverSettingsActivity);
}
