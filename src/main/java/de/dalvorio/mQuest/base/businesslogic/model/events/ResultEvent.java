/*
 * Immutable event announcing a create, update or delete of a questionnaire result, carrying the
 * questionnaire name and version, the result's state and optional task details. The resource is
 * always the result constant, and the timestamp is taken at construction. TaskInfo.fromTask turns
 * a task into namespace, specifier and version, or into null when the task does not qualify, and
 * its result can be passed to the six-argument constructor.
 */
package de.dalvorio.mQuest.base.businesslogic.model.events;

import de.dalvorio.mQuest.base.businesslogic.model.IBTask;

import java.util.Date;

public class ResultEvent implements ClientEvent {

    public enum State {
        IN_PROGRESS,
        TRAINING,
        PAUSED,
        CANCELED,
        FINISHED
    }

    private final Date timestamp;
    private final Operation operation;
    private final String deviceId;
    private final String questionnaire;
    private final int questionnaireVersion;
    private final State state;
    private final TaskInfo taskInfo;

    public ResultEvent(Operation operation, String deviceId, String questionnaire, int questionnaireVersion, State state, TaskInfo taskInfo) {
        // Stamped with the current time when the event is built, not when it is handled;
        // getTimestamp returns this same Date object.
        this.timestamp = new Date();
        this.operation = operation;
        this.deviceId = deviceId;
        this.questionnaire = questionnaire;
        this.questionnaireVersion = questionnaireVersion;
        this.state = state;
        this.taskInfo = taskInfo;
    }

    public ResultEvent(Operation operation, String deviceId, String questionnaire, int questionnaireVersion, State state) {
        // Events built this way carry no task details, so getTaskInfo returns null.
        this(operation, deviceId, questionnaire, questionnaireVersion, state, null);
    }

    @Override
    public String getResource() {
        return Resource.RESULT;
    }

    @Override
    public Operation getOperation() {
        return operation;
    }

    @Override
    public Date getTimestamp() {
        return timestamp;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    public String getQuestionnaire() {
        return questionnaire;
    }

    public int getQuestionnaireVersion() {
        return questionnaireVersion;
    }

    public State getState() {
        return state;
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    /**
     * Identifies a task by namespace, specifier and version; all three fields are final.
     */
    public static class TaskInfo {

        private final String namespace;
        private final String specifier;
        private final long version;

        public TaskInfo(String namespace, String specifier, long version) {
            this.namespace = namespace;
            this.specifier = specifier;
            this.version = version;
        }

        public static TaskInfo fromTask(IBTask task) {
            // only tasks of type 100 carry an id of the form "namespace/specifier"
            if (task != null && task.getTaskType() == 100) {
                // The id must contain at least one slash or parts[1] throws; for example
                // "survey/intro" gives namespace "survey" and specifier "intro", and any segments
                // after a second slash are dropped.
                String[] parts = task.getId().split("/");
                String namespace = parts[0];
                String specifier = parts[1];
                return new TaskInfo(namespace, specifier, task.getVersion());
            }
            // A null task or any other task type yields null rather than an exception.
            return null;
        }

        public String getNamespace() {
            return namespace;
        }

        public String getSpecifier() {
            return specifier;
        }

        public long getVersion() {
            return version;
        }
    }
}
