package de.dalvorio.mQuestSurvey.sync.to;

import de.dalvorio.mQuest.tasks.TaskTransferObject;

/**
 * Answer of tasks and tasksOfUser: the tasks of the user.
 */
public class TasksResponseTO extends MQuestClientResponse {

    private TaskTransferObject[] content;

    public TaskTransferObject[] getContent() {
        return content;
    }

    public void setContent(TaskTransferObject[] content) {
        this.content = content;
    }
}
