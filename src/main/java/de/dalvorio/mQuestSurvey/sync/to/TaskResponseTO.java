/*
 * Typed answer whose content is a single task transfer object.
 */
package de.dalvorio.mQuestSurvey.sync.to;

import de.dalvorio.mQuest.tasks.TaskTransferObject;

/**
 * Answer of tasks/{caller}/{taskId}: one task.
 */
public class TaskResponseTO extends MQuestClientResponse {

    private TaskTransferObject content;

    public TaskTransferObject getContent() {
        return content;
    }

    public void setContent(TaskTransferObject content) {
        this.content = content;
    }
}
