/*
 * One-method interface through which the dependencies of a given SettingsActivity instance get
 * injected.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings;

public interface SettingsActivity_GeneratedInjector {
  void injectSettingsActivity(SettingsActivity settingsActivity);
}
