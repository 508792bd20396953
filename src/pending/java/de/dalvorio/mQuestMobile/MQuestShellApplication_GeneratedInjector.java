/*
 * Interface through which a component injects dependencies into MQuestShellApplication.
 */
package de.dalvorio.mQuestMobile;

public interface MQuestShellApplication_GeneratedInjector {
  void injectMQuestShellApplication(MQuestShellApplication mQuestShellApplication);
}
