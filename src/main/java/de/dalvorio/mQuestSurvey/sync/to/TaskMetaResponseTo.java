package de.dalvorio.mQuestSurvey.sync.to;

import de.dalvorio.mQuest.services.sync.to.TaskMetaTO;

/**
 * Answer of tasks/meta: the short form of the tasks of the user.
 */
public class TaskMetaResponseTo extends MQuestClientResponse {

    private TaskMetaTO[] content;

    public TaskMetaTO[] getContent() {
        return content;
    }

    public void setContent(TaskMetaTO[] content) {
        this.content = content;
    }
}
