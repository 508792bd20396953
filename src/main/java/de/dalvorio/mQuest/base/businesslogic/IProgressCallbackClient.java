package de.dalvorio.mQuest.base.businesslogic;

/**
 * Receives the progress of long running jobs such as the sync, e.g. to show it on a wait
 * screen.
 */
public interface IProgressCallbackClient
{
	String getWaitLabel();

	void setWaitLabel(String text);

	void setProgressValue(int progressValue);
}
