/*
 * Declares the task operations the business layer offers over IBTask objects. These cover loading
 * all tasks or one by string id, narrowing an array to the visible ones, checking startability
 * with a flag that skips the time frame and geo-fence checks, changing a task's state by id, and
 * building TaskTransferObject values for a questionnaire. It holds no state or code of its own, so
 * any rule about call order or results lies in its implementations.
 */
package de.dalvorio.mQuest.base.businesslogic;

import de.dalvorio.mQuest.base.businesslogic.model.IBChapterPreset;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.tasks.TaskTransferObject;

public interface IMQuestTaskBL
{
  public abstract TaskTransferObject generateDummyTask(String questionnaire);

  public abstract TaskTransferObject generateTask(String taskId, String questionnaire);

  public abstract String getTaskStatusInfo(IBTask task, boolean omit);

  public abstract IBTask[] getVisibleTasks(IBTask[] bTasks);

  public abstract boolean isTaskStartable(IBTask t, boolean ignoreTimeFrameAndGeoFence);

  public abstract boolean isTaskStartableByTaskStatus(IBTask task, boolean ignoreTimeFrameAndGeoFence);

  public abstract boolean isTaskVisible(IBTask t);

  public abstract IBTask loadTaskById(String preIdentifier);

  public abstract IBTask[] loadTasks();

  public abstract void abortTask(String preIdentifier);

  public abstract void rejectTask(String preIdentifier);

  public abstract void setTaskInProgress(String preIdentifier);

  public abstract void updateTaskStatus(String taskId);

  /**
   * Unlike updateTaskStatus, which takes an id, this takes the task itself and returns a boolean.
   */
  public abstract boolean updateTaskStatusConsideringTimeframe(IBTask t);

  
  public abstract boolean isOrWasInGeoFence(IBTask task);


  public abstract int getPausedDataSetForSingleDataSetTask(IBTask task);


  public abstract boolean isInTimeFrame(IBTask task);

  public abstract boolean isGeoFenceConfigured(IBTask task);

  public abstract boolean isTimeframeConfigured(IBTask task);

  public abstract boolean tasksMayAppearSoon(IBTask[] tasks);

  public abstract IBChapterPreset getPresetByParam(String identifier, String paramKey, String paramValue, Survey survey);

  public abstract void initializeOrUpdateTaskAlarms();

}
